package torberel;

import com.pelvetro.io.FileStore;
import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class CreateAgentWizard extends JPanel {
	private Vector vHistory = new Vector();

	private JComponent currentStage;
	private JPanel content = new JPanel(new GridBagLayout());
	private JButton nextok;
	private JButton back;

	static JDialog dialog;
	private Font fBigBold = new Font("Dialog", Font.BOLD, 20);

	public CreateAgentWizard() {
		setLayout(new GridBagLayout());
		init();
	}

	private void init() {
		GraphicsX.gbAdd(this, content, 0, 0, "x1y1f3l4r4t4b4");
		GraphicsX.gbAdd(this, createButtonsPane(), 0, 1, "x1f1l4r4b4");
		setPane(new IntroPane(this), true);
	}

	private JComponent createButtonsPane() {
		JPanel p = new JPanel(new GridBagLayout());
		JButton help = new JButton(ResourceStrings.getString("IDHELP"));
		help.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Boot.openUrl2(ResourceStrings.getString("urlCreateAgent"));
			}
		});
		nextok = new JButton(ResourceStrings.getString("IDNEXT") + "...");
		nextok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				next();
			}
		});

		back = new JButton(ResourceStrings.getString("IDBACK"));
		back.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				back();
			}
		});
		back.setEnabled(false);

		JButton cancel = new JButton(ResourceStrings.getString("IDCANCEL"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.setVisible(false);
			}
		});
		GraphicsX.gbAdd(p, help, 0, 0, "x1a4");
		GraphicsX.gbAdd(p, back, 1, 0, "r4");
		GraphicsX.gbAdd(p, nextok, 2, 0, "r4");
		GraphicsX.gbAdd(p, cancel, 3, 0, "");
		return p;
	}

	final JComponent createTitlePane(String title) {
		JPanel p = new JPanel(new GridBagLayout());
		GraphicsX.gbAdd(p, new JLabel(new ImageIcon(Boot.loadImage("agentCreateBig.png"))), 0, 0, "");
		JLabel t = new JLabel(title);
		t.setFont(fBigBold);
		GraphicsX.gbAdd(p, t, 1, 0, "x1a4");
		return p;
	}

	static class IntroPane extends JPanel {
		final CreateAgentWizard wizard;
		public IntroPane(CreateAgentWizard wizard) {
			this.wizard = wizard;
			setLayout(new GridBagLayout());
			init();
		}

		private void init() {
			GraphicsX.gbAdd(this, wizard.createTitlePane(ResourceStrings.getString("CreateAgentWizard#1")), 0, 0, "x1f1");
			GraphicsX.gbAdd(this, createExplainPane(), 0, 1, "x1y1f3");
		}

		private JComponent createExplainPane() {
			JPanel p = new JPanel(new GridBagLayout());
			JEditorPane te = new JEditorPane();
			te.setContentType("text/html");
			te.setEditable(false);
			te.setOpaque(false);
			StringBuffer buf = new StringBuffer();
			buf.append("<div style=\"" + wizard.sfNormal +"\">");
			buf.append(ResourceStrings.getString("CreateAgentWizard#24"));
			te.setText(buf.toString());
			GraphicsX.gbAdd(p, te, 0, 0, "x1y1f3");
			return p;
		}
	}

	static class LocalNetOrGlobalPane extends JPanel {
		private JRadioButton jcLocal;
		final CreateAgentWizard wizard;
		private JRadioButton jcInternet;
		public LocalNetOrGlobalPane(CreateAgentWizard wizard) {
			this.wizard = wizard;
			setLayout(new GridBagLayout());
			init();
		}
		private void init() {
			int w = 0;
			GraphicsX.gbAdd(this, wizard.createTitlePane(ResourceStrings.getString("CreateAgentWizard#8")), 0, w++, "x1f1");

			jcLocal = new JRadioButton(ResourceStrings.getString("CreateAgentWizard#9"), true);
			jcLocal.setFont(wizard.fMedium);
			GraphicsX.gbAdd(this, jcLocal, 0, w++, "l10x1a4");
			jcInternet = new JRadioButton(ResourceStrings.getString("CreateAgentWizard#10"), false);
			jcInternet.setFont(wizard.fMedium);
			GraphicsX.gbAdd(this, jcInternet, 0, w++, "l10x1a4");
			GraphicsX.gbAdd(this, new JPanel(), 0, w++, "y1");

			ButtonGroup g = new ButtonGroup();
			g.add(jcLocal);
			g.add(jcInternet);

		}
		public boolean isLocal() {
			return jcLocal.isSelected();
		}
	}

	static class PortForwardPane extends JPanel {
		final CreateAgentWizard wizard;

		public PortForwardPane(CreateAgentWizard wizard) {
			this.wizard = wizard;
			setLayout(new GridBagLayout());
			init();
		}

		private void init() {
			int w = 0;
			GraphicsX.gbAdd(this, wizard.createTitlePane(ResourceStrings.getString("CreateAgentWizard#4")), 0, w++, "x1f1");
			JEditorPane te = new JEditorPane();
			te.setContentType("text/html");
			te.setEditable(false);
			te.setOpaque(false);
			StringBuffer buf = new StringBuffer();
			buf.append("<div style=\"" + wizard.sfNormal +"\">");
			buf.append(ResourceStrings.getString("CreateAgentWizard#5"));
			buf.append(ResourceStrings.getFormatted("CreateAgentWizard#6", new String[] { 
					wizard.getIP(), "" + Boot.getAutoWebServer().getPort(), ResourceStrings.getString("urlSetupPortForwarding")
			}));
			buf.append("<br><br>");
			buf.append(ResourceStrings.getFormatted("CreateAgentWizard#7", new String[] { 
					ResourceStrings.getString("urlPortForwardOtherOptions")
			}));

			buf.append("</div>");
			te.setText(buf.toString());
			te.addHyperlinkListener(new HyperlinkListener() {
				public void hyperlinkUpdate(HyperlinkEvent e) {
					if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) 
						Boot.openUrl2(e.getDescription());
				}
			});

			GraphicsX.gbAdd(this, te, 0, w++, "x1f1");
			GraphicsX.gbAdd(this, new JPanel(), 0, w++, "y1");
		}
	}

	static class CreatePane extends JPanel {
		private Font fInfo = new Font("Dialog", Font.ITALIC, 10);
		private Font fKey = new Font("Dialog", Font.BOLD, 12);
		private JTextField name;
		private JTextField server;
		private JTextField port;

		final CreateAgentWizard wizard;
		public CreatePane(CreateAgentWizard wizard) {
			name = new JTextField(20);
			server = new JTextField(20);
			port = new JTextField(20);

			this.wizard = wizard;
			setLayout(new GridBagLayout());
			init();
		}
		private void init() {
			int w = 0;
			JEditorPane te = new JEditorPane();
			te.setContentType("text/html");
			te.setEditable(false);
			te.setOpaque(false);
			StringBuffer buf = new StringBuffer();
			buf.append("<div style=\"" + wizard.sfNormal +"\">");
			buf.append(ResourceStrings.getString("CreateAgentWizard#11"));
			buf.append("<br/><br/>");
			buf.append("<b>" + ResourceStrings.getString("CreateAgentWizard#11a") + ":</b><br/>");
			buf.append(ResourceStrings.getString("CreateAgentWizard#12"));
			buf.append("</div>");
			te.setText(buf.toString());
			te.addHyperlinkListener(new HyperlinkListener() {
				public void hyperlinkUpdate(HyperlinkEvent e) {
					if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) 
						Boot.openUrl2(ResourceStrings.getString("urlCreateAgentFirewall"));
				}
			});
			

			GraphicsX.gbAdd(this, wizard.createTitlePane(ResourceStrings.getString("CreateAgentWizard#13")), 0, w++, "x1f1a4w2");
			GraphicsX.gbAdd(this, te, 0, w++, "x1f1a4w2b10");
			
			GraphicsX.gbAdd(this, createKeyLabel(ResourceStrings.getString("CreateAgentWizard#14")), 0, w, "l15");
			GraphicsX.gbAdd(this, name, 1, w++, "x1f1a4");
			GraphicsX.gbAdd(this, createInfoText(ResourceStrings.getString("CreateAgentWizard#15")), 0, w++, "w2x1f1a4l6");
			
			GraphicsX.gbAdd(this, createKeyLabel(ResourceStrings.getString("CreateAgentWizard#16")), 0, w, "l15");
			GraphicsX.gbAdd(this, server, 1, w++, "x1f1a4");
			GraphicsX.gbAdd(this, createInfoText(ResourceStrings.getString("CreateAgentWizard#17")), 0, w++, "w2x1f1a4l6");
			
			GraphicsX.gbAdd(this, createKeyLabel(ResourceStrings.getString("CreateAgentWizard#18")), 0, w, "l15");
			GraphicsX.gbAdd(this, port, 1, w++, "x1f1a4");
			GraphicsX.gbAdd(this, createInfoText(ResourceStrings.getString("CreateAgentWizard#19")), 0, w++, "w2x1f1a4l6");
			
			// spring up
			GraphicsX.gbAdd(this, new JPanel(), 0, w++, "y1");
		}
		final void doCreate() {
			String name = this.name.getText();
			String ip = server.getText();
			String port = this.port.getText();
			if(name.length() == 0) {
				JOptionPane.showMessageDialog(this, ResourceStrings.getString("CreateAgentWizard#20"), ResourceStrings.getString("IDERROR"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			if(ip.length() == 0) {
				JOptionPane.showMessageDialog(this, ResourceStrings.getString("CreateAgentWizard#21"), ResourceStrings.getString("IDERROR"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			if(port.length() == 0) {
				JOptionPane.showMessageDialog(this, ResourceStrings.getString("CreateAgentWizard#22"), ResourceStrings.getString("IDERROR"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			try {
				Integer.parseInt(port);
			} catch(Exception ignore) {
				JOptionPane.showMessageDialog(this, ResourceStrings.getString("CreateAgentWizard#23"), ResourceStrings.getString("IDERROR"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			JFileChooser jfc = new JFileChooser();
			jfc.setSelectedFile(new File(".", name + ".exe"));
			if(jfc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
				return;
			createAgent(name, ip, port, jfc.getSelectedFile());
			dialog.setVisible(false);
		}
		public void setIPPort(String ip, int port) {
			this.server.setText(ip);
			this.port.setText(port + "");
		}

		private void createAgent(String name, String ip, String port, File target) {
			String addr = Agent.ADHOC_ID;
			AgentInstance ai = Boot.getAgentRegistry().createInstance(addr, name, 2 * 24 * 3600 * 1000L, false);
			String server = "http://" + ip + ":" + port;
			byte[] agentCode = (ai == null) ? null : Boot.getAgentRegistry().buildOptionsFile(ai.instanceId, server);
			String fileName = target.toString();
			if(!fileName.endsWith(".exe"))
				fileName += ".exe";
			FileStore.writeFile(fileName, agentCode);
		}
		private JLabel createKeyLabel(String key) {
			JLabel l = new JLabel(key);
			l.setFont(fKey);
			return l;
		}

		private JTextPane createInfoText(String info) {
			JTextPane infoTE = new JTextPane();
			infoTE.setFont(fInfo);
			infoTE.setOpaque(false);
			infoTE.setEditable(false);
			infoTE.setText(info);
			return infoTE;
		}
	}
	final String getIP() {
		AutoWebServer k4 = Boot.getAutoWebServer();
		String ip = k4.getBindAddress();
		if("any/all".equals(ip)) {
			try {
				ip = IP.getBestAnyAllAdress();
			} catch(Exception e) {
				ip = null;
			}
		}
		return ip;
	}
	final void back() {
		if(vHistory.size() < 2)
			return;

		int s = vHistory.size();
		setPane((JComponent) vHistory.get(s - 2), false);
		vHistory.remove(s - 1);
		nextok.setText(ResourceStrings.getString("IDNEXT") + "...");
	}

	final void next() {
		back.setEnabled(true);
		if(currentStage instanceof IntroPane) { // intro
			AutoWebServer k4 = Boot.getAutoWebServer();
			k4.start();
			String ip = getIP();
			if(ip == null || !k4.isRunning()) {
				JOptionPane.showMessageDialog(this,
						ResourceStrings.getString("CreateAgentWizard#2"),
						ResourceStrings.getString("IDERROR"), JOptionPane.ERROR_MESSAGE);
				dialog.setVisible(false);
				return;
			}
			
			Settings.setWebRunning(true);
			
			if(IP.isPrivateUse(IP.toNum(ip))) {
				setPane(new LocalNetOrGlobalPane(this), true);
			} else {
				showCreatePane(ip, k4.getPort());
			}

		} else if(currentStage instanceof LocalNetOrGlobalPane) {
			if(((LocalNetOrGlobalPane) currentStage).isLocal()) {
				AutoWebServer k4 = Boot.getAutoWebServer();
				showCreatePane(getIP(), k4.getPort());
			} else {
				setPane(new PortForwardPane(this), true);
			}
		} else if(currentStage instanceof PortForwardPane) {
			String e = getExternalIP();
			if(e == null) {
				showCreatePane("", Boot.getAutoWebServer().getPort());
				JOptionPane.showMessageDialog(this,
						ResourceStrings.getString("CreateAgentWizard#3"),
						ResourceStrings.getString("IDWARNING"), JOptionPane.WARNING_MESSAGE);
			} else
				showCreatePane(e, Boot.getAutoWebServer().getPort());
		} else if(currentStage instanceof CreatePane) 
			((CreatePane) currentStage).doCreate();
	}
	
	private String getExternalIP() {
		DataInputStream is = null;
		try {
			URL url = new URL("http://secure.vendor.example/crm/DA");
			is = new DataInputStream(url.openStream());
			String l;
			while( (l = is.readLine()) != null) {
				if(l.startsWith("ip="))
					return l.substring(3);
			}
		} catch (Exception e2) {
		} finally {
			try {
				is.close();
			} catch(Exception ignore) {
			}
		}
		return null;
	}
	
	private void showCreatePane(String ip, int port) {
		CreatePane pane = new CreatePane(this);
		pane.setIPPort(ip, port);
		nextok.setText(ResourceStrings.getString("IDSAVE"));
		setPane(pane, true);
	}

	private void setPane(JComponent comp, boolean addToHistory) {
		content.removeAll();
		currentStage = comp;
		GraphicsX.gbAdd(content, comp, 0, 0, "x1y1f3");
		content.validate();
		content.repaint();
		if(addToHistory)
			vHistory.add(comp);

		if(comp instanceof IntroPane) {
			dialog.setSize(400, 200);
		} else if (comp instanceof LocalNetOrGlobalPane) {
			dialog.pack();
		} else if (comp instanceof PortForwardPane) {
			dialog.setSize(400, 300);
		} else if (comp instanceof CreatePane) {
			dialog.setSize(400, 380);
		}
	}

	String sfNormal = "font: Dialog; font-size: 13;";
	Font fMedium = new Font("Dialog", Font.PLAIN, 14);

	public static void showDialog() {
		final JDialog jd = new JDialog(Boot.mainFrame(), ResourceStrings.getString("CreateAgentWizard#1"), true);
		dialog = jd;
		dialog.getContentPane().setLayout(new GridBagLayout());
		GraphicsX.gbAdd(dialog.getContentPane(), new CreateAgentWizard(), 0, 0, "x1y1f3");
		Boot.positionRelativeTo(dialog, Boot.mainFrame());
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				jd.setVisible(true);
			}
		});
	}
}
