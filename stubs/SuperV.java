// Stand-in for SuperV, the supervision console that hosts Sched. The console is a host program
// and is not rebuilt here: this holds only what Sched uses, and its main does the host's part
// and no more (settings, UI strings, starting Sched, the console's small main window).
// Start: java -cp target/classes SuperV <server URL> <project> [readonly]

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.text.Style;
import javax.swing.text.StyledDocument;

public class SuperV implements ActionListener {

	public String mylang="en";
	public String [] langStrings=new String[1000];
	public boolean isReadOnly=false;
	// ":"+porta del server, vuota se l'URL non ne ha
	public String strPort="";

	public JDialog mainJDialog;
	public StyledDocument doc;
	public Style style2;
	public boolean haserrorsTA=false;

	public Sched sched;
	private URL codeBase;
	private String project;

	public SuperV(String url, String project, boolean isReadOnly) throws Exception {

		codeBase=new URL(url);
		if(codeBase.getPort()!=-1) { strPort=":"+codeBase.getPort(); }
		this.project=project;
		this.isReadOnly=isReadOnly;

		// testi dell'interfaccia, una riga indice=testo
		BufferedReader reader=new BufferedReader(new InputStreamReader(SuperV.class.getResourceAsStream("/strings.txt"),StandardCharsets.UTF_8));
		String line;
		while((line=reader.readLine())!=null) {
			int eq=line.indexOf('=');
			if(eq>0) { langStrings[Integer.parseInt(line.substring(0,eq))]=line.substring(eq+1); }
		}
		reader.close();

		sched=new Sched();
		sched.backref=this;
		sched.init();
		sched.loadAll(project);
		sched.dispAreas[0].setVisible(true);

		// finestra principale della console
		mainJDialog=new JDialog();
		mainJDialog.getContentPane().setLayout(new GridLayout(1,0));
		JButton show=new JButton(langStrings[675]);
		show.setActionCommand("showSched");
		show.addActionListener(this);
		mainJDialog.getContentPane().add(show);
		JButton save=new JButton(langStrings[608]);
		save.setActionCommand("saveSched");
		save.addActionListener(this);
		mainJDialog.getContentPane().add(save);
		mainJDialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { System.exit(0); }
		});
		setChangedTitle();
		mainJDialog.setSize(300,80);
		mainJDialog.setLocationRelativeTo(null);
		mainJDialog.setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand()=="showSched") {
			sched.dispAreas[0].setVisible(true);
		} else if(e.getActionCommand()=="saveSched") {
			sched.saveAll(project);
		}
	}

	public URL getCodeBase() {
		return codeBase;
	}

	// il titolo mostra il progetto, con un segno finche' ci sono modifiche non salvate
	public void setChangedTitle() {
		mainJDialog.setTitle(project+(sched.has_changed ? " *" : ""));
	}

	// la console non apre qui finestre di note
	public void checkOpenNotes(String className) {
	}

	public static void main(String [] args) throws Exception {
		new SuperV(args[0],args[1],args.length>2 && args[2].equals("readonly"));
	}
}
