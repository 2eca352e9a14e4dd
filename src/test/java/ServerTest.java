/*
 * Runs save and load against a test HTTP server that keeps its files in a temporary directory. The
 * tests check the project and timetable text, the reload of each part, and recovery from partial
 * or missing data. They also check that deleting an STE first lists where it is used. buildAndSave
 * makes the fixed project that most tests use: two STEs, three events on the standard day, and a
 * yearly Holiday made from them as day 2.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;

/** Save, load and the STE-use check, through the server stand-in. */
public class ServerTest extends SchedUI {

	private void buildAndSave() throws Exception {
		startWithServer("plant");
		addSTE("Pump");
		addSTE("Fan");
		addEvent("Pump","08","00","17","30",false);
		addEvent("Fan","06","15","07","00",false);
		// An event with empty end fields is saved with 36 as end hour and minute and an empty end
		// in the timetable, and it loads back with hourEnd 36.
		addEvent("Pump","20","00","","",false);
		newDay("Holiday",3,true);
		save();
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(dataDir,name).toPath()),"UTF-8");
	}

	private void write(String name, String text) throws Exception {
		Files.write(new File(dataDir,name).toPath(),text.getBytes("UTF-8"));
	}

	private void reload(String project) throws Exception {
		start("http://localhost:"+server.getAddress().getPort()+"/",project,false);
	}

	@Test
	public void saveWritesTheProjectAndTheTimetables() throws Exception {
		buildAndSave();
		String project=read("plant");
		// Each line is matched together with its newline, so it can't match as a prefix of a
		// longer line; the list covers classes, positions, days, the three events and the weekday
		// 6 entry.
		for(String line : new String[] {"CLASS|0|Pump|0","CLASS|1|Fan|0","CLPOS|0|2","GIORN|0|"+text(674)+"|8|1|","GIORN|2|Holiday|3|1|",
				"EVENT|0|0|8|0|2|5|17|30","EVENT|1|0|6|15|2|5|7|0","EVENT|0|0|20|0|2|5|36|36","CALPER|6|0"}) {
			assertTrue(line,project.contains(line+"\n"));
		}
		String ste=read("xjspv/superv.ste");
		assertTrue(ste.contains("PERIOD 0=0\n"));
		// Day 2 carries the same events as day 0, since Holiday was created from them.
		assertTrue(ste.contains("GIORN 0=0,0800|1730|*|*|*|,2000||*|*|*|;1,0615|0700|*|*|*|;\n"));
		assertTrue(ste.contains("GIORN 2=0,0800|1730|*|*|*|,2000||*|*|*|;1,0615|0700|*|*|*|;\n"));
	}

	@Test
	public void loadGivesBackWhatWasSavedAndAnUnknownProjectGivesTheStandardDay() throws Exception {
		buildAndSave();
		reload("plant");
		assertEquals("Pump",sched.classesList.getItemAt(0));
		assertEquals("Fan",sched.classesList_2.getItemAt(1));
		int [] ypos=field(sched.dispAreas[0],"cl_ypos");
		assertArrayEquals(new int[] {0,2},new int[] {ypos[0],ypos[1]});
		assertEquals("Holiday",sched.giornate[2].desc);
		assertEquals(Color.red,sched.giornate[2].myColor);
		assertTrue(sched.giornate[2].isYearly);
		Sched.Event[] evs=sched.giornate[0].myEvents;
		assertEquals(3,sched.giornate[0].myEventsNr);
		assertEquals(17,evs[0].hourEnd);
		assertEquals(15,evs[1].minStart);
		assertEquals(36,evs[2].hourEnd);
		assertEquals(text(675)+" "+text(674),sched.dispAreas[0].getTitle());

		// An unknown project loads as the standard day alone, with no STEs.
		reload("nothing");
		assertEquals(text(674),sched.giornate[0].desc);
		assertEquals(0,sched.classesnr);
	}

	@Test
	public void loadingAProjectWithOnlyTheStandardDayMakesItTheCurrentDay() throws Exception {
		buildAndSave();
		// Holiday is current after buildAndSave; loading a file whose only day is the standard one
		// must switch back to day 0.
		assertEquals(2,sched.giornateCurrent);
		write("single","CLASS|0|Pump|0\nGIORN|0|"+text(674)+"|8|1|\nEVENT|0|0|8|0|2|5|17|30\n");
		sched.loadAll("single");
		// area is read again after loadAll, so exitAll goes to the window dispAreas holds after
		// the load; the standard day's single event must survive the exit.
		area=sched.dispAreas[0];
		assertEquals(0,sched.giornateCurrent);
		cmd(area,"exitAll");
		assertEquals(1,sched.giornate[0].myEventsNr);
	}

	@Test
	public void aLoadThatFailsPartwayKeepsTheDaysAlreadyRead() throws Exception {
		startWithServer("plant");
		// The last EVENT line has a bad number, yet what was read before it, the event of day 0
		// and the Holiday entry, stays in place.
		write("broken","CLASS|0|Pump|0\nGIORN|0|"+text(674)+"|8|1|\nEVENT|0|0|8|0|2|5|17|30\nGIORN|2|Holiday|3|0|\nEVENT|0|x\n");
		reload("broken");
		assertEquals(1,sched.giornate[0].myEventsNr);
		assertEquals(text(674)+";Holiday;",menuTexts(sched.dispAreas[0].getJMenuBar().getMenu(4)));
	}

	@Test
	public void anUnusedSTEGoesAtOnceAndAUsedOneListsItsUses() throws Exception {
		buildAndSave();
		addSTE("Spare");
		cmd(area,"editSTE");
		onEdt(() -> sched.classesList_2.setSelectedItem("Spare"));
		// Spare has no events, so deleteSTE drops it without asking.
		cmd(area,"deleteSTE");
		assertNull(sched.devClasses[2]);
		assertEquals(2,sched.classesList.getItemCount());

		// used: its uses are listed; Export writes them, Cancel keeps the STE
		File exported=new File(dataDir,"uses.txt");
		onEdt(() -> sched.classesList_2.setSelectedItem("Fan"));
		// The user's side runs on its own thread, started before cmd: it presses text(735), writes
		// the list through the file dialog, then presses text(515) so the STE is kept.
		CompletableFuture<Void> user=CompletableFuture.runAsync(() -> {
			answer(text(735)).join();
			chooseFile(exported);
			answer(text(515)).join();
		});
		cmd(area,"deleteSTE");
		user.join();
		String uses=read("uses.txt");
		// The list is headed by the STE's name and text(749), and it names each day with the times
		// of Fan's event on that day.
		assertTrue(uses,uses.startsWith("Fan "+text(749)+":\n"));
		assertTrue(uses,uses.contains("day 0: 0615-0700\n"));
		assertTrue(uses,uses.contains("day 2: 0615-0700\n"));
		assertEquals("Fan",sched.devClasses[1].className);
	}

	@Test
	public void deleteAnywayDropsTheSTEAndItsEventsFromEveryDayAndTheNextSave() throws Exception {
		buildAndSave();
		cmd(area,"editSTE");
		onEdt(() -> sched.classesList_2.setSelectedItem("Fan"));
		// Answering text(601) deletes the STE and, as the loops check, every one of its events in
		// each day and in the window's own myEvents array.
		answer(text(601));
		cmd(area,"deleteSTE");
		assertNull(sched.devClasses[1]);
		assertEquals(1,sched.classesList_2.getItemCount());
		for(int i=0;i<=sched.giornateNr;i++) {
			if(sched.giornate[i]!=null) { noEventOf(1,sched.giornate[i].myEvents); }
		}
		noEventOf(1,field(area,"myEvents"));
		save();
		assertFalse(read("plant").contains("EVENT|1|"));
		String ste=read("xjspv/superv.ste");
		// Only Pump's events remain in the saved line of day 0.
		assertTrue(ste.contains("GIORN 0=0,0800|1730|*|*|*|,2000||*|*|*|;\n"));
		assertFalse(ste.contains("0615"));
	}

	private void noEventOf(int slot, Sched.Event[] events) {
		for(Sched.Event ev : events) { assertTrue(ev==null || ev.whichClass!=slot); }
	}

	@Test
	public void aFailedSaveLeavesTheWorkUnsaved() throws Exception {
		startWithoutServer(false);
		addSTE("Pump");
		// With no server listening the save fails, so the changed flag and the * in the console
		// title remain.
		save();
		assertTrue(sched.has_changed);
		assertTrue(console.mainJDialog.getTitle().endsWith("*"));
	}

	/** Chooses the file in the next file dialog, and waits until it is written. */
	private void chooseFile(File file) {
		// Polls every 50 ms until the file exists; hiding the FileDialog after setting its
		// directory and name ends its modal wait with that file chosen.
		try {
			while(!file.exists()) {
				for(Window w : Window.getWindows()) {
					if(w instanceof FileDialog && w.isShowing()) {
						FileDialog fd=(FileDialog)w;
						EventQueue.invokeLater(() -> { fd.setDirectory(file.getParent()+File.separator); fd.setFile(file.getName()); fd.setVisible(false); });
					}
				}
				Thread.sleep(50);
			}
		} catch(InterruptedException e) { throw new RuntimeException(e); }
	}
}
