import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.After;

import com.sun.net.httpserver.HttpServer;

/** Starts Sched as the console stand-in does and drives it as a user would. */
public abstract class SchedUI {

	protected SuperV console;
	protected Sched sched;
	protected Sched.DispArea area;
	protected HttpServer server;
	protected File dataDir;

	/** The console against the server stand-in on a free port of this machine. */
	protected void startWithServer(String project) throws Exception {
		dataDir=Files.createTempDirectory("sched").toFile();
		server=SuperVServer.start(0,dataDir);
		start("http://localhost:"+server.getAddress().getPort()+"/",project,false);
	}

	/** The console against a port where nothing listens. */
	protected void startWithoutServer(boolean readOnly) throws Exception {
		// The port is bound and released at once, so nothing listens there and every request to it
		// fails.
		ServerSocket free=new ServerSocket(0);
		free.close();
		start("http://localhost:"+free.getLocalPort()+"/","demo",readOnly);
	}

	protected void start(String url, String project, boolean readOnly) throws Exception {
		console=new SuperV(url,project,readOnly);
		sched=console.sched;
		area=sched.dispAreas[0];
	}

	@After
	public void closeAll() {
		// Every window left by a test is closed, so the next test starts with no dialogs around.
		for(Window w : Window.getWindows()) { w.dispose(); }
		if(server!=null) { server.stop(0); }
	}

	protected String text(int index) {
		return console.langStrings[index];
	}

	protected void onEdt(Runnable r) {
		try { SwingUtilities.invokeAndWait(r); } catch(Exception e) { throw new RuntimeException(e); }
	}

	/** Sends an action command as a menu item or a button does; returns once any modal dialog it opened is closed. */
	protected void cmd(ActionListener target, String command) {
		// invokeAndWait blocks until the handler returns, which for a modal dialog is after the
		// dialog closes. Any answer must be set up beforehand.
		onEdt(() -> target.actionPerformed(new ActionEvent(target,ActionEvent.ACTION_PERFORMED,command)));
	}

	/** Clicks the button with this action command inside the container. */
	protected void click(Container in, String command) {
		AbstractButton b=find(in,command);
		assertNotNull(command,b);
		onEdt(b::doClick);
	}

	protected AbstractButton find(Container in, String command) {
		// Matches the first button in depth-first order.
		return find(in,b -> command.equals(b.getActionCommand()));
	}

	private AbstractButton find(Container in, Predicate<AbstractButton> which) {
		for(Component c : in.getComponents()) {
			if(c instanceof AbstractButton && which.test((AbstractButton)c)) { return (AbstractButton)c; }
			if(c instanceof Container) {
				AbstractButton b=find((Container)c,which);
				if(b!=null) { return b; }
			}
		}
		return null;
	}

	/** Waits for the next modal dialog with a button labelled buttonText, lets fill act on it, then presses that button. */
	protected CompletableFuture<JDialog> answer(Consumer<JDialog> fill, String buttonText) {
		CompletableFuture<JDialog> answered=new CompletableFuture<>();
		// This runs on a separate thread because the caller is blocked while the dialog is open.
		// It polls every 50 ms for up to 10 seconds.
		new Thread(() -> {
			long end=System.currentTimeMillis()+10000;
			while(!answered.isDone() && System.currentTimeMillis()<end) {
				for(Window w : Window.getWindows()) {
					if(w instanceof JDialog && ((JDialog)w).isModal() && w.isShowing()) {
						AbstractButton b=find((JDialog)w,c -> buttonText.equals(c.getText()));
						if(b!=null) {
							// The fill and the press both run on the event thread, with the fill
							// first.
							SwingUtilities.invokeLater(() -> { fill.accept((JDialog)w); b.doClick(); });
							answered.complete((JDialog)w);
							return;
						}
					}
				}
				try { Thread.sleep(50); } catch(InterruptedException e) { return; }
			}
			// After 10 seconds with no matching dialog, get or join fails with this error.
			answered.completeExceptionally(new AssertionError("no dialog with "+buttonText));
		}).start();
		return answered;
	}

	protected CompletableFuture<JDialog> answer(String buttonText) {
		return answer(d -> { },buttonText);
	}

	/** The texts of the labels in a dialog. */
	protected List<String> labels(Container in) {
		List<String> all=new ArrayList<>();
		for(Component c : in.getComponents()) {
			if(c instanceof JLabel) { all.add(((JLabel)c).getText()); }
			if(c instanceof Container) { all.addAll(labels((Container)c)); }
		}
		return all;
	}

	/** Presses the console's Save and waits for the save thread to end. */
	protected void save() throws Exception {
		// Threads present before the press are excluded. New ones with the default "Thread-" name
		// are joined for up to 10 seconds each.
		Set<Thread> before=Thread.getAllStackTraces().keySet();
		click(console.mainJDialog,"saveSched");
		for(Thread t : Thread.getAllStackTraces().keySet()) {
			if(!before.contains(t) && t.getName().startsWith("Thread-")) { t.join(10000); }
		}
	}

	protected String menuTexts(JMenu menu) {
		String all="";
		for(int i=0;i<menu.getItemCount();i++) { all+=menu.getItem(i).getText()+";"; }
		return all;
	}

	protected void mouse(int id, int x, int y) {
		Sched.DispArea.DrawArea da=area.myDrawArea;
		onEdt(() -> da.dispatchEvent(new MouseEvent(da,id,System.currentTimeMillis(),0,x,y,1,false,MouseEvent.BUTTON1)));
	}

	/** Screen x of a time and y of a line slot, as DrawArea draws them. */
	protected int xOf(int hour, int min) {
		// There is a 30-pixel margin on each side and 24 hours across the rest. A width of 660
		// puts 12:00 at 600*12/24+30 = 330.
		return (int)Math.round((area.myDrawArea.getWidth()-60)*(hour+min/60.0)/24.0+30);
	}

	protected int yOf(int slot) {
		// There are 20 slots across the height less 210, starting from y 140. A height of 410 puts
		// slot 10 at 200*10/20+140 = 240.
		return (area.myDrawArea.getHeight()-210)*slot/20+140;
	}

	/** Paints the schedule now; a new STE gets its line's slot when first drawn. */
	protected void paint() {
		// Paints now on the event thread, so the new slot is set before the next step reads it.
		onEdt(() -> area.myDrawArea.paintImmediately(area.myDrawArea.getBounds()));
	}

	@SuppressWarnings("unchecked")
	protected <T> T field(Object o, String name) {
		try {
			// getDeclaredField finds only fields declared on the object's own class, not inherited
			// ones.
			Field f=o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T)f.get(o);
		} catch(Exception e) { throw new RuntimeException(e); }
	}

	/** Adds an STE through Events > New STE. */
	protected void addSTE(String name) {
		cmd(area,"addSTE");
		onEdt(() -> area.eventName.setText(name));
		cmd(area,"checkSTE");
		paint();
	}

	/** Adds an event through Events > New event, on the STE selected in its list. */
	protected void addEvent(String ste, String hh, String mm, String eh, String em, boolean allDays) {
		cmd(area,"addEvent");
		onEdt(() -> {
			sched.classesList.setSelectedItem(ste);
			area.eventHour.setText(hh);
			area.eventMin.setText(mm);
			area.eventHour_end.setText(eh);
			area.eventMin_end.setText(em);
			// The all-days box is set only on the standard day; elsewhere allDays is ignored.
			if(sched.giornateCurrent==0) { sched.eventAllDay.setSelected(allDays); }
		});
		cmd(area,"checkEvent");
		cmd(area,"closeEvent");
	}

	/** Adds a day through Edit days > New day. */
	protected void newDay(String name, int colour, boolean yearly) throws Exception {
		CompletableFuture<JDialog> d=answer(dialog -> {
			((javax.swing.JTextField)field(area,"newDayName")).setText(name);
			((javax.swing.JComboBox<?>)field(area,"newDayColor")).setSelectedIndex(colour);
			((javax.swing.JCheckBox)field(area,"newDayYearly")).setSelected(yearly);
		},text(570));
		cmd(area,"newGiorno");
		// Waits for the dialog to be answered, or fails after the 10-second timeout.
		d.get();
	}

	protected Sched.Event[] events() {
		return sched.giornate[sched.giornateCurrent].myEvents;
	}
}
