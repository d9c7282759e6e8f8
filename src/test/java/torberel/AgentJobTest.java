package torberel;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.pelvetro.crypt.SHA;
import com.pelvetro.util.MyVector;
import com.pelvetro.util.ParameterMap;

import torberel.stubs.RemoteAgent;

/**
 * Remote agents (jobs 42-44) in the running program. In trial the web server answers every request with the
 * expired page, so the agent's requests are handed to AutoWebClient.doRequest, where a request goes once past
 * that check. OnDemand agents (F15) are a SupportPro feature: in trial, asking for one (R15) offers to switch the
 * trial edition, and the tests make that switch (back to the edition before afterwards).
 */
public class AgentJobTest
{
	private int m_nEdition;

	@Before
	public void trialOfSupportPro() throws Exception
	{
		RunningApp.start();
		m_nEdition = Boot.edition();
		SwingUtilities.invokeAndWait(() -> Boot.switchEdition(5));
	}

	@After
	public void editionBefore() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> Boot.switchEdition(m_nEdition));
	}

	@Test
	public void agentCreatedWithTheWizardLogsOnAndTracesTo127001ForTheProgram() throws Exception
	{
		File file = File.createTempFile("Lab", ".exe");
		file.deleteOnExit();
		createAgentWithTheWizard("Lab", file);
		Map<String, String> options = RemoteAgent.readOptions(Files.readAllBytes(file.toPath()));
		assertEquals("http://127.0.0.1:" + Boot.getAutoWebServer().getPort(), options.get("host"));
		RemoteAgent agent = new RemoteAgent(options, new File(Boot.exeDir(), "vrping1.default").toString(), AgentJobTest::send);
		agent.start();
		try
		{
			// logged on, it is offered in the "Test from" combo; a trace from it, as startTraceRoute builds it
			MyListItem from = null;
			for (long until = System.currentTimeMillis() + 30000; from == null && System.currentTimeMillis() < until; Thread.sleep(200))
				from = testFromItem(options.get("id"));
			assertNotNull("agent not in the Test from combo", from);
			assertEquals("Lab", from.toString());
			final TraceRoute tr = TraceRouteJobTest.newTrace("127.0.0.1", (String)from.arg);
			SwingUtilities.invokeAndWait(() -> Boot.mainPanel().addTraceRouteViews(tr));
			TraceRouteJobTest.awaitEnd(tr);
			assertFalse("trace still running", tr.isRunning());
			assertTrue(tr.targeRespondedThroughTrace());
			TraceRouteHop[] hops = tr.getTerminatedHopsData();
			TraceRouteNode target = hops[hops.length - 1].getPopularNode();
			assertEquals("127.0.0.1", target.getIP());
			assertTrue(target.getResponses() > 0 && target.getLoss() == 0);
			assertEquals("ends at hop 1, as a local trace of 127.0.0.1 does", 2, hops.length);
			assertTrue(String.valueOf(tr.getListItem()), String.valueOf(tr.getListItem()).contains("Lab"));
			assertNotNull(Boot.mainPanel().findPanelForTest(tr));
		}
		finally
		{
			agent.stop();
		}
	}

	@Test
	public void onePollHandsOutEveryQueuedPingOnce()
	{
		// the probes of an agent trace, as PingServer queues them for the agent instance
		AgentInstance ai = new AgentInstance();
		for (int ttl = 1; ttl <= 3; ttl++)
			ai.addInstanceTest(new AgentTestPing("127.0.0.1", 0, 32, 4000, ttl, ttl));
		assertEquals(3, ai.getWork().split("\n").length);
		assertEquals("", ai.getWork());
	}

	@Test
	public void agentDownloadedFromTheServerLogsOnWithTheSha1OfTokenAndPasswordOnly() throws Exception
	{
		Map<String, String> options = RemoteAgent.readOptions(send("/agent/vrnta.exe", "agentid=" + Agent.ADHOC_ID
			+ "&friendlyname=Logon&serverip=127.0.0.1&serverport=" + Boot.getAutoWebServer().getPort()).getBytes(StandardCharsets.ISO_8859_1));
		AgentInstance ai = Boot.getAgentRegistry().getInstance(options.get("id"));
		String first = send("/agent/logon?id=" + ai.instanceId, null);
		assertTrue(first, first.matches("ret=-1\nencodestring=[0-9A-F]{40}"));
		String token = first.substring(first.indexOf('=', 7) + 1);
		assertEquals("ret=-2", send("/agent/logon?id=" + ai.instanceId + "&authkey=" + SHA.compute(token + "wrong"), null));
		assertFalse(ai.isLoggedOn());
		assertEquals("-2", send("/agent/getwork?id=" + ai.instanceId + "&authkey=" + SHA.compute(token + "wrong"), null));
		assertEquals("ret=0\nfriendlyname=Logon", send("/agent/logon?id=" + ai.instanceId + "&authkey=" + SHA.compute(token + options.get("pass")), null));
		assertTrue(ai.isLoggedOn());

		// in the trial's own edition (Business: no agent features) the logon is forbidden
		SwingUtilities.invokeAndWait(() -> Boot.switchEdition(2));
		assertEquals("<html><body>403 Forbidden</body></html>", send("/agent/logon?id=" + ai.instanceId, null));
	}

	@Test
	public void pingForAnAgentIsHandedOutOnceInTheAgentsFormatAndItsPostedReplyReachesTheRequest() throws Exception
	{
		AgentInstance ai = Boot.getAgentRegistry().createInstance(Agent.ADHOC_ID, "Work", 600000, true);
		String token = send("/agent/logon?id=" + ai.instanceId, null).split("encodestring=")[1];
		String auth = SHA.compute(token + ai.pass);
		send("/agent/logon?id=" + ai.instanceId + "&authkey=" + auth, null);

		// a ping of a trace from the agent, as TraceRoute.sendPing makes it
		final LinkedBlockingQueue<PingReply> replies = new LinkedBlockingQueue<>();
		PingRequest pr = new PingRequest("127.0.0.1", 3, 32, 4000);
		pr.setAgentInstanceId(ai.instanceId);
		new PingThread(replies::add, pr);
		String work = send("/agent/getwork?id=" + ai.instanceId + "&authkey=" + auth, null);
		assertTrue(work, work.matches("ping-adhoc,[0-9A-F]{40},0,127\\.0\\.0\\.1,32,4000,3," + pr.getID() + "\n"));
		assertEquals("", send("/agent/getwork?id=" + ai.instanceId + "&authkey=" + auth + "&workhash=" + SHA.compute(work), null));

		assertEquals("ok", send("/agent/postresponse", "ping-adhoc,id=" + pr.getID() + ",ip=127.0.0.1,ms=2,ttl=64,res=0\n"));
		PingReply reply = replies.poll(10, TimeUnit.SECONDS);
		assertNotNull("no reply reached the request", reply);
		assertSame(pr, reply.getRequest());
		assertEquals("127.0.0.1", reply.getIP());
		assertEquals(2, reply.getMS());
		assertEquals(64, reply.getTTL());
		assertEquals(0, reply.getError());
	}

	@Test
	public void agentsRepeatedTestsComeBackFromTheSavedDefinitionsUnchanged() throws Exception
	{
		Agent agent = new Agent("Branch");
		AgentTest ping = new AgentTestPing("127.0.0.1", 60, 32, 4000, 9, 0);
		AgentTest once = new AgentTestPing("127.0.0.1", 0, 32, 4000, 9, 0);	// "ping-adhoc"
		agent.addTest(ping);
		agent.addTest(once);
		agent.addTest(new AgentTestTraceroute("127.0.0.1", 300, 3, 32, 4000));
		Agent back = Agent.fromString(agent.toString());
		assertEquals(ping.toString(), String.valueOf(back.getTest(ping.id)));
		assertEquals(once.toString(), String.valueOf(back.getTest(once.id)));
		assertEquals(3, Collections.list(back.getTests()).size());
	}

	/** Tools > Create a Remote Agent, past R15: the wizard's pages as a user goes through them, saving the agent to file */
	private static void createAgentWithTheWizard(String name, File file) throws Exception
	{
		SwingUtilities.invokeAndWait(CreateAgentWizard::showDialog);
		final JDialog dialog = waitFor(() -> CreateAgentWizard.dialog.isShowing() ? CreateAgentWizard.dialog : null);
		click(dialog, ResourceStrings.getString("IDNEXT") + "..."); // the server runs on 127.0.0.1: the create page
		final JTextField nameField = waitFor(() -> all(dialog, JTextField.class).size() == 3 ? all(dialog, JTextField.class).get(0) : null);
		SwingUtilities.invokeAndWait(() -> nameField.setText(name));
		click(dialog, ResourceStrings.getString("IDSAVE"));
		final JFileChooser chooser = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && !all(w, JFileChooser.class).isEmpty())
					return all(w, JFileChooser.class).get(0);
			return null;
		});
		SwingUtilities.invokeLater(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); });
		waitFor(() -> dialog.isShowing() ? null : dialog);
	}

	private static void click(Container c, String text) throws Exception
	{
		JButton button = waitFor(() -> {
			for (JButton b : all(c, JButton.class))
				if (text.equals(b.getText()))
					return b;
			return null;
		});
		SwingUtilities.invokeLater(button::doClick);
	}

	/** The components of a type inside c */
	private static <T> List<T> all(Container c, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container)child, type));
		}
		return found;
	}

	/** The first non-null value within 30 s */
	private static <T> T waitFor(Callable<T> value) throws Exception
	{
		for (long until = System.currentTimeMillis() + 30000; System.currentTimeMillis() < until; Thread.sleep(100))
		{
			T v = value.call();
			if (v != null)
				return v;
		}
		throw new AssertionError("timed out");
	}

	/** The "Test from" item of the agent instance, null while it isn't there */
	private static MyListItem testFromItem(String instanceId) throws Exception
	{
		Field f = LicensedTestPanel.class.getDeclaredField("agentComboBox");
		f.setAccessible(true);
		JComboBox<?> combo = (JComboBox<?>)f.get(Boot.mainPanel());
		for (int i = 0; i < combo.getItemCount(); i++)
		{
			MyListItem item = (MyListItem)combo.getItemAt(i);
			if (instanceId.equals(item.arg))
				return item;
		}
		return null;
	}

	/** A request to the web server past its trial check, as the agent sends it (post null for a GET): the answer's body */
	static String send(String request, String post) throws IOException
	{
		try
		{
			AutoWebServerTest.Conn c = new AutoWebServerTest.Conn();
			String[] pq = request.split("\\?", 2);
			AutoWebServerTest.call(c.client, "doRequest", pq[0], post != null, new ParameterMap(pq.length > 1 ? pq[1] : "", "&"),
				post == null ? null : new ParameterMap(post, "&\n"), post, new String[0], new MyVector(), 0L);
			String answer = c.close();
			return answer.substring(answer.indexOf("\n\n") + 2);
		}
		catch (Exception e)
		{
			throw e instanceof IOException ? (IOException)e : new IOException(e);
		}
	}
}
