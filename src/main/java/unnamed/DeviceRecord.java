/*
 * Plain data holder of seven public text fields, with no methods or checks.
 */
package unnamed;

public class DeviceRecord {
    public String name;
    public String type;
    public String address;
    public String id;
    public String location;
    public String status;
    public String description;
}
