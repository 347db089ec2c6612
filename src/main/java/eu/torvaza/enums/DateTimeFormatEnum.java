/*
 * Names three date and time format choices: a default, a medium date and a long date.
 */
package eu.torvaza.enums;

public enum DateTimeFormatEnum {
	Default, MediumDate, LongDate
}
