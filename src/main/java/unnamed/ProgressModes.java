/*
 * A single boxed constant with no behaviour; the value 0 marks the mode in which progress is
 * shown.
 */
package unnamed;

/**
 * Progress mode of the data writers: they show progress only in SHOW_PROGRESS, the interactive
 * run (StateConstants.INTERACTIVE).
 */
public class ProgressModes {
	public static final Integer SHOW_PROGRESS = Integer.valueOf(0);
}
