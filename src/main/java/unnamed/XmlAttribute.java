/*
 * Serializable name and value pair for one XML attribute, fixed at construction; getValue returns
 * an empty string in place of a null value.
 */
package unnamed;

import java.io.Serializable;

public class XmlAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String value;
    
    protected XmlAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }
    
    private XmlAttribute() {
        // do nothing
    }
    
    public String getName() {
        return name;
    }
    
    public String getValue() {
        return ((value != null) ? value : "");
    }
    
}
