/*
 * Plain record of an id, a name, an address and a coin string.
 */
package org.calvoro.DataTaskHelper.beans;

public class AddressInfo {
    public int id;
    public String name;
    public String address;
    public String coin;
}
