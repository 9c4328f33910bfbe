/*
 * Plain holder for one configuration entry: its name, value, source and description, each starting
 * as an empty string.
 */
package com.dorrotor.janetlicense;

public class ConfigEntry
{
    public String name =  "";
    protected String value =  "";
    protected String source =  "";
    public String description = "";
}
