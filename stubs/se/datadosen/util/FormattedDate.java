/*
 * Stand-in for the album generator's (the host's) FormattedDate: a date that prints itself formatted.
 */
package se.datadosen.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FormattedDate extends Date {

	public FormattedDate(long time) {
		super(time);
	}

	@Override
	public String toString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(this);
	}
}
