/*
 * A Thread that carries a language code and the resource bundle loaded for it; setLangFromParent
 * copies the language of the calling thread when that thread is also a ThreadEx.
 */
package torberel;

import java.util.ResourceBundle;

public class ThreadEx extends Thread
{
	private String m_lang;
	private ResourceBundle m_res;

	public ThreadEx(Runnable runnable, String name)
	{
		super(runnable, name);
	}

	public void setLang(String lang)
	{
		m_lang=lang;
		m_res=lang!=null ? ResourceStrings.getBundle2(lang) : null;
	}

	public String getLang()
	{
		return(m_lang);
	}

	public void setLangFromParent()
	{
		Thread thread=Thread.currentThread();

		if(thread instanceof ThreadEx)
		{
			setLang(((ThreadEx)thread).getLang());
		}
	}

	public ResourceBundle getBundle()
	{
		return(m_res);
	}

}
