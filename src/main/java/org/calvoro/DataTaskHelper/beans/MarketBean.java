/*
 * Market row of strings: name, nameCN, price, 24h change, market value, 24h volume and icon.
 */
package org.calvoro.DataTaskHelper.beans;

public class MarketBean {
    public String name;
    public String price;
    public String icon;
    public String percentChange24h;
    public String nameCN;
    public String marketValue;
    public String volume24h;

    public String getIcon() {
        return icon;
    }

}
