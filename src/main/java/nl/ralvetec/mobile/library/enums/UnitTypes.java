/*
 * A single unit constant, KG; the enum has no other members.
 */
package nl.ralvetec.mobile.library.enums;

public enum UnitTypes {
    KG
}
