import javax.swing.JButton;

////////////////////////////////
////// giorno del calendario
////////////////////////////////

public class CalDay {

	// pulsante della data che l'ha impostato (null da loadAll e per i giorni della settimana)
	public JButton dateButton;

	// indice della giornata tipo in Sched.giornate
	public int dayRef;

	/**
	 * dateButton may be null; Cal reads only dayRef.
	 */
	public CalDay(JButton dateButton, int dayRef) {
		this.dateButton=dateButton;
		this.dayRef=dayRef;
	}

} // fine classe CalDay
