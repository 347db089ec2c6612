/*
 * Empty generic class with type parameter K and no members.
 */
package nl.ralvetec.mobile.library.data;

public class RequestModel<K> {
}
