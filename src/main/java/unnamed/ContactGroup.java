/*
 * Plain holder for one contact group's name, description, data and status, all public fields that
 * callers set directly.
 */
package unnamed;

public class ContactGroup
{
    public String name;
    public String description;
    public String data;
    public int status;

    /**
     * The strings start empty rather than null, and status starts at -1.
     */
    public ContactGroup()
    {
        name = "";
        description = "";
        data = "";
        status = -1;
    }
}
