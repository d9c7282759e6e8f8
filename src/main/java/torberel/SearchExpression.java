/*
 * Evaluates a search expression of comparisons joined by and, or and parentheses against one
 * record, either a DBPing.PingDBRecord or a TraceRoute. evaluate lowercases the string and then
 * rewrites it. Each innermost parenthesised group is evaluated recursively and replaced by "t" or
 * "f". Then every " and " pair is reduced, and then every " or " pair, so and binds tighter than
 * or. findTermStart and findTermEnd find the operands around a connective, evaluateTerm turns one
 * comparison into a boolean, and wildcardSearch matches * patterns for the text fields.
 */
package torberel;

import java.util.StringTokenizer;

// Evaluate the search expression and find if a traceroute or ping record matches.
public class SearchExpression {
	
	public static boolean evaluate(String expr, Object object) throws SearchExpressionException{

			expr = expr.toLowerCase();
			
			// (*..)
        	int a,b;
           // Taking the first ')' and the last '(' before it always gives an innermost group. In
           // "(a or (b and c))", "b and c" is reduced first, which leaves "(a or t)".
           while ((a = expr.indexOf(')')) >= 0){

        	b = expr.substring(0,a).lastIndexOf('(');
        	// Only a ')' with no '(' before it is reported here; a leftover '(' stays in the text
        	// and reaches evaluateTerm as part of a term.
        	if (b<0) throw new SearchExpressionException("Mismatched brackets");
        	boolean sub = evaluate(expr.substring(b+1,a),object);
        	expr = expr.substring(0,b) + (sub ? "t" : "f") + expr.substring(a+1);
           }

           // .. and ..
	       while ((a=expr.indexOf(" and "))>=0){
	    	   // Once the parentheses are gone, the left operand starts just after the previous
	    	   // connective, or at 0.
	    	   b = findTermStart(expr,a);
	    	   // findTermEnd returns an offset relative to a+5, so it is added back. In "t and
	    	   // rtt<5 or f" the right operand stops at " or ", giving "rtt<5".
	    	   int end = a + 5 + findTermEnd(expr, a+5);
	    	   // A false left operand short-circuits to "f", so the right operand is not evaluated
	    	   // and is not checked for errors in that case.
	    	   if (!evaluateTerm(expr.substring(b,a),object)){
	    		   expr = expr.substring(0,b)+"f"+expr.substring(end);
	    	   }
	    	   else{
	    		   boolean sub = evaluateTerm(expr.substring(a+5,end),object);
	    		   expr = expr.substring(0,b) + (sub ? "t" : "f") + expr.substring(end);
	    	   	}
	       }
      
        // .. or ..
       while ((a=expr.indexOf(" or "))>=0){
    	   b = findTermStart(expr,a);
    	   int end = a + 4 + findTermEnd(expr, a+4);
    	   // This mirrors the and loop: a true left operand short-circuits to "t" without
    	   // evaluating the right one.
    	   if (evaluateTerm(expr.substring(b,a),object)){
    		   expr = expr.substring(0,b)+"t"+expr.substring(end);
    	   }
    	   else{
    		   boolean sub = evaluateTerm(expr.substring(a+4,end),object);
    		   expr = expr.substring(0,b) + (sub ? "t" : "f") + expr.substring(end);
    	   	}
       }
       // Only the final term is trimmed; operands cut inside the loops are passed as they are, so
       // they must not carry extra spaces.
       return evaluateTerm(expr.trim(), object);
	}
	
	/**
	 * The operand starts one past the last '(', or after the last " and " (c+4+1) or " or "
	 * (d+3+1), whichever lies furthest right, and at 0 when none occurs.
	 */
	private static int findTermStart(String expr, int a){
        String sub = expr.substring(0,a); // text to the left
        int b = sub.lastIndexOf("(");
        int c = sub.lastIndexOf(" and ");
        int d = sub.lastIndexOf(" or ");
        return ((b==-1) && (c==-1) && (d==-1)) ? 0 : 1 + Math.max(b,Math.max(c+4,d+3));
	}

	/**
	 * Gives the operand's length from a: the distance to the nearest ')', " and " or " or ", or
	 * the rest of the string when none follows.
	 */
	private static int findTermEnd(String expr, int a){
        String sub = expr.substring(a); // text to the right
        int b = sub.indexOf(")");
        int c = sub.indexOf(" and ");
        int d = sub.indexOf(" or ");
        return ((b==-1) && (c==-1) && (d==-1)) ? sub.length() :
        	Math.min((b==-1 ? Integer.MAX_VALUE : b),
        	  Math.min((c==-1 ? Integer.MAX_VALUE : c),
        	    (d==-1 ? Integer.MAX_VALUE : d)));
	}

	/**
	 * Any object that is not a PingDBRecord is cast to TraceRoute, so any other type throws
	 * ClassCastException.
	 */
	private static boolean evaluateTerm(String expr, Object object) throws SearchExpressionException{
		
		if (object instanceof DBPing.PingDBRecord)
			return evaluateTerm(expr, (DBPing.PingDBRecord)object);
		else
			return evaluateTerm(expr, (TraceRoute)object);
	}
	
	
	/**
	 * Parses field, operator and value, with spaces allowed around the operator; "t" and "f" are
	 * the literals that evaluate substitutes.
	 */
	private static boolean evaluateTerm(String expr, DBPing.PingDBRecord term) throws SearchExpressionException{

         if (expr == null || "".equals(expr)){
        	 throw new SearchExpressionException("Unrecognised term: '" + expr + "'");
         }

         // known term
         if ("f".equals(expr)) return false;
         if ("t".equals(expr)) return true;

         // Fields are matched by prefix, first hit wins, and whatever follows the name must begin
         // with an operator.
         String fields[] = {"rtt", 
        		 "ipto", 
        		 "ipresp",
        		 "sent_ttl"};
         String field = null;
         for (int lp=0; lp<fields.length; lp++)
        	 if (expr.startsWith(fields[lp])){
        		 field = fields[lp];
        		 break;
        	 }

         if (field==null)
        	 throw new SearchExpressionException("Unrecognised field in expression '" + expr + "'");

         expr = expr.substring(field.length()).trim();
         // Two-character operators are tried first, so "<=5" is not read as "<" followed by "=5".
         String operators[] = {"<=",">=","!=","=","<",">"};
         String operator = null;
         for (int lp=0; lp<operators.length; lp++)
        	 if (expr.startsWith(operators[lp])){
        		 operator = operators[lp];
        		 break;
        	 }
         if (operator==null)
        	 throw new SearchExpressionException("Unrecognised operator in expression '" + expr + "'");
         expr = expr.substring(operator.length()).trim();

         // Numeric fields compare as long; the value must pass Long.parseLong, so "rtt<2.5" throws
         // SearchExpressionException.
         if (field.equals("rtt") || field.equals("sent_ttl")){
        	 
        	 long measure = 0;
             if (field.equals("rtt"))
            	 measure = (long)term.rtt;
             if (field.equals("sent_ttl"))
            	 measure = (long)term.sent_ttl;
             
        	 long match = 0;
        	 try { match = Long.parseLong(expr); }
        	 catch(Exception e){
        		 throw new SearchExpressionException(expr+" is not an integer");
        	 }
        	 
        	 if (operator.equals("="))
            	 return measure == match;
        	 else if (operator.equals("<"))
            	 return measure < match;
        	 else if (operator.equals(">"))
            	 return measure > match;
        	 else if (operator.equals("<="))
            	 return measure <= match;
        	 else if (operator.equals(">="))
            	 return measure >= match;
        	 else if (operator.equals("!=")) 
            	 return measure != match;
         }
         
         else if (field.equals("ipto") || field.equals("ipresp")) {
        	 
        	 String measure = null;
             if (field.equals("ipto"))
            	 measure = term.getIPTo();
             if (field.equals("ipresp"))
            	 measure = term.getIPResp();            
             // A missing address compares as "-", so "ipresp=-" selects records without one.
             if (measure==null)
            	 measure = "-";
        	 if (!operator.equals("=") && !operator.equals("!="))
        		 throw new SearchExpressionException("Operator '" + operator + "' is not valid for field '" + field + "'");
        	 boolean match = wildcardSearch(expr, measure);
        	 // For "=" this returns match and for "!=" its negation; the pattern is lowercased
        	 // while the record value is used as returned.
        	 return !(operator.equals("=") ^ match);
         }
        
         // should be unreachable
         return true;
	}

	/**
	 * Uses the same parsing as the ping version over traceroute fields: endip and endname are
	 * text, and the rest are numeric.
	 */
	private static boolean evaluateTerm(String expr, TraceRoute term) throws SearchExpressionException{

         if (expr == null || "".equals(expr)){
        	 throw new SearchExpressionException("Unrecognised term: '" + expr + "'");
         }

         // known term
         if ("f".equals(expr)) return false;
         if ("t".equals(expr)) return true;
         
         String fields[] = {"endip", 
        		 "endname", 
        		 "endms", 
        		 "maxms",
        		 "endloss",
        		 "maxloss",
        		 "numhops"};
         String field = null;
         for (int lp=0; lp<fields.length; lp++)
        	 if (expr.startsWith(fields[lp])){
        		 field = fields[lp];
        		 break;
        	 }

         if (field==null)
        	 throw new SearchExpressionException("Unrecognised field in expression '" + expr + "'");

         expr = expr.substring(field.length()).trim();
         String operators[] = {"<=",">=","!=","=","<",">"};
         String operator = null;
         for (int lp=0; lp<operators.length; lp++)
        	 if (expr.startsWith(operators[lp])){
        		 operator = operators[lp];
        		 break;
        	 }
         if (operator==null)
        	 throw new SearchExpressionException("Unrecognised operator in expression '" + expr + "'");
         expr = expr.substring(operator.length()).trim();

         if (field.equals("endms") || field.equals("maxms") || field.equals("endloss") || field.equals("maxloss")
          || field.equals("numhops")){
        	 
        	 long measure = 0;
             if (field.equals("endms"))
            	 measure = term.getEndMs();
        	 else if (field.equals("maxms"))
            	 measure = term.getMaxMs();
        	 else if (field.equals("endloss"))
            	 measure = term.getEndLoss();
        	 else if (field.equals("maxloss"))
            	 measure = term.getMaxLoss();
        	 else if (field.equals("numhops"))
            	 measure = term.getNumHops();
             
        	 long match = 0;
        	 try { match = Long.parseLong(expr); }
        	 catch(Exception e){
        		 throw new SearchExpressionException(expr+" is not an integer");
        	 }
        	 
        	 if (operator.equals("="))
            	 return measure == match;
        	 else if (operator.equals("<"))
            	 return measure < match;
        	 else if (operator.equals(">"))
            	 return measure > match;
        	 else if (operator.equals("<="))
            	 return measure <= match;
        	 else if (operator.equals(">="))
            	 return measure >= match;
        	 else if (operator.equals("!=")) 
            	 return measure != match;
         }

         else if (field.equals("endip") || field.equals("sid") || field.equals("endname")) {
        	 
          String measure = null;
          if (field.equals("endip"))
        	 measure = term.getTargetIP();
          else if (field.equals("endname"))
         	 measure = term.getTargetName();
          // As for ping records, a missing target compares as "-".
          if (measure==null)
        	 measure = "-";
          if (!operator.equals("=") && !operator.equals("!="))
        	 throw new SearchExpressionException("Operator '" + operator + "' is not valid for field '" + field + "'");
         
          boolean match = wildcardSearch(expr, measure);
          return !(operator.equals("=") ^ match);
         }
         
         // should be unreachable
         return true;
	}
	
	// a*b*c*d = a(anything)b(anything)c(anything)d
	private static boolean wildcardSearch(String match, String against){
		// Equality is checked first, so a pattern without '*' matches only itself.
		if (match.equals(against)) // identical
			return true;

		// no wild cards
		if (match.indexOf('*')<0)
			return false;

		// With returnDelims set to true, each '*' arrives as its own token between the literal
		// pieces.
		StringTokenizer tokens = new StringTokenizer(match,"*",true);

		boolean anyWildCard = false;
		int position = 0;

		while (tokens.hasMoreTokens()){
			String token = tokens.nextToken();
			if ("*".equals(token))
				anyWildCard = true;
			else {
				// A last literal after a wildcard is searched from the end so it anchors there.
				// For "10.*.5" on "10.1.5", "10." is found at 0 and ".5" by lastIndexOf at 4;
				// position becomes 6, which equals the length, so the pattern matches.
				int indexOf = (anyWildCard && !tokens.hasMoreTokens()) ? against.lastIndexOf(token) : against.indexOf(token,position);
				// A result below position covers both -1 and a last-literal hit that lies before
				// the text already consumed.
				if (indexOf<position) // literal not found in the text
					return false;
				// A literal before any '*' must sit exactly at position 0, which makes it a
				// prefix.
				if (!anyWildCard && indexOf!=position){
					// begins before wild card
					return false;
				}
				position = indexOf + token.length();
			}
		}

		// must end literally
		if (!match.endsWith("*") && position!=against.length())
			return false;

		// A lone "*" reaches here with position 0 and matches any text.
		return true;
	}	
}
