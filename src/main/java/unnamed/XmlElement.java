/*
 * Mutable in-memory XML tree node holding a parent link, a name, an optional text value, and
 * attribute and child lists that stay null until the first add. Name lookups ignore case. The path
 * methods split on '/' and descend one child level per segment, and getOrAddPath builds any
 * missing segments. toString serializes the subtree recursively, with indentation taken from the
 * parent chain and with escaped values, and writeTo sends that text to a stream. The copy
 * constructor produces a deep copy whose children point back at the copy.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class XmlElement implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Drives getRoot, getDepth, getPath and the indentation; addChild sets it.
     */
    private XmlElement parent;
    private String name;
    private String value;
    private ArrayList<XmlAttribute> attributes;
    /**
     * Null until addChild. Once created it stays non-null even if removeChildren empties it, so
     * hasChildren still returns true and toString writes an open and close tag pair.
     */
    private ArrayList<XmlElement> children;
    
    public XmlElement(XmlElement parent, String name, String value) {
        this.parent = parent;
        this.name   = name;
        this.value  = value;
    }
    
    public XmlElement(XmlElement parent, String name) {
        this(parent, name, null);
    }
    
    public XmlElement(XmlElement q) { 
        copyFrom(q);
    }
    
    /**
     * Shares q's parent rather than copying it, and lower-cases the name, so q must have a
     * non-null name. Attribute copies read values through getValue, so a null attribute value
     * comes back as an empty string.
     */
    private XmlElement copyFrom(XmlElement q) {
        this.parent = q.parent;
        this.name   = (q.name == null ? null : new String(q.name));
        this.value  = (q.value == null ? null : new String(q.value));
        this.name   = name.toLowerCase();

        if (q.attributes != null) {
            this.attributes = new ArrayList<>(q.attributes.size());
            for (XmlAttribute xmlAttribute : q.attributes) {
                this.attributes.add(new XmlAttribute(xmlAttribute.getName(), xmlAttribute.getValue()));
            }
        }

        if (q.children != null) {
            this.children = new ArrayList<>(q.children.size());
            for (XmlElement child: q.children) {
                XmlElement copy = new XmlElement(child);
                // The recursive copy took the original child's parent, so it is repointed at this
                // copy.
                copy.setParent(this);
                this.children.add(copy);
            }
        }
        return q;
    }
    
    public XmlElement getParent() {
        return parent;
    }
    
    public XmlElement getRoot() {
        return ((parent != null) ? parent.getRoot() : this);
    }
    
    public String getName() {
        return name;
    }
    
    public String getValue() {
        return ((value != null) ? value : "");
    }
    
    /**
     * Returns -1 for a null, blank or non-numeric value, which can't be told apart from a stored
     * "-1". The untrimmed value is parsed, so " 5" passes the blank check, fails to parse and
     * gives -1.
     */
    public int getIntValue() {
        if (value != null && value.trim().length() > 0) {
            try {
                return Integer.valueOf(value);
            } catch (NumberFormatException ignore) { }
        }
        return -1;
    }
    
    public boolean hasChildren() {
        return children != null;
    }

    public int getDepth() {
        return ((parent != null) ? parent.getDepth() + 1 : 0);
    }
    
    /**
     * Joins names from the root down, as stored: a root "config" with a child "device" gives
     * "config/device".
     */
    public String getPath() {
        return ((parent != null) ? parent.getPath() +  "/" + name : name);
    }
    
    public Collection<XmlAttribute> getAttributes() {
        return attributes;
    }
    
    /**
     * Returns the first attribute whose name matches, ignoring case, or null if none does.
     */
    public XmlAttribute getAttribute(String name) {
        if (attributes != null && attributes.size() > 0) {
            for (XmlAttribute a : attributes) {
                if (a.getName().equalsIgnoreCase(name)) {
                    return a;
                }
            }
        }
        return null;
    }
    
    /**
     * null means there is no such attribute; an attribute with a null value yields an empty
     * string.
     */
    public String getAttributeValue(String name) {
        String s = null;
        XmlAttribute a = getAttribute(name);
        if (a != null) {
            s = a.getValue();
        }
        return s;
    }
    
    public String getChildValue(String name) {
        XmlElement q = getChild(name);
        if (q != null) {
            return q.getValue();
        }
        return null;
    }
    
    /**
     * Returns the live list, not a copy, so changes made through it alter the tree; null when no
     * child was ever added.
     */
    public Collection<XmlElement> getChildren() {
        return children;
    }
    
    /**
     * A null name matches every child. Returns null, not an empty collection, when the child list
     * was never created.
     */
    public Collection<XmlElement> getChildrenByName(String name) {
        Collection<XmlElement> c = null;
        if (children != null) {
            c = new ArrayList<>();
            for (XmlElement q : children) {
                if (name == null || q.getName().equalsIgnoreCase(name)) {
                    c.add(q);
                }
            }
        }
        return c;
    }

    public XmlElement getChild(String name) {
        return findChild(name, null);
    }
    
    /**
     * The value test ignores case and compares against getValue, so a value of "" matches children
     * that have no value.
     */
    public XmlElement findChild(String name, String value) {
        if (children != null) {
            for (XmlElement q : children) {
                if (q.getName().equalsIgnoreCase(name) &&
                        (value == null || value.equalsIgnoreCase(q.getValue()))) {
                    return q;
                }
            }
        }
        return null;
    }
    
    public XmlElement findElement(String path) {
        return findElementPath(path, null);
    }
    
    /**
     * The path is relative to this node's children. Every child whose name matches the first
     * segment is tried in order until one yields a hit, so for "a/b" a "b" under the second "a" is
     * found when the first "a" has none. The last segment goes through findChild with the value.
     */
    public XmlElement findElementPath(String path, String value) {
        XmlElement q = null;
        if (children != null) {
            int n = path.indexOf('/');
            if (n != -1) {
                String p = path.substring(0, n);
                for (XmlElement q2 : children) {
                    if (q2.getName().equalsIgnoreCase(p)) {
                        q = q2.findElementPath(path.substring(n + 1), value);
                        if (q != null) {
                            break;
                        }
                    }
                }
            } 
            else {
                q = findChild(path, value);
            }
        }
        return q;
    }
    
    /**
     * null when the path isn't found or the found element has no child list.
     */
    public Collection<XmlElement> getElements(String path) {
        XmlElement q = findElement(path);
        return (q != null ? q.getChildren() : null);
    }
    
    /**
     * Depth-first: each child is checked by name before its own subtree is searched, and only then
     * the next sibling; this node itself is never a candidate.
     */
    public XmlElement findDescendant(String name) {
        XmlElement q = null;
        if (children != null) {
            for (XmlElement q2 : children) {
                if (q2.getName().equalsIgnoreCase(name)) {
                    q = q2;
                    break;
                }
                q = q2.findDescendant(name);
                if (q != null) {
                    break;
                }
            }
        }
        return q;
    }

    /**
     * Removes through the iterator so the loop survives deletion; a null name removes all
     * children. Returns the removed elements, or null when there was never a child list.
     */
    public Collection<XmlElement> removeChildren(String name) {
        Collection<XmlElement> c = null;
        if (children != null) {
            c = new ArrayList<>();
            for (Iterator<XmlElement> iterator = children.iterator(); iterator.hasNext();) {
                XmlElement q = iterator.next();

                if (name == null || q.getName().equalsIgnoreCase(name)) {
                    c.add(q);
                    iterator.remove();
                }
            }
        }

        return c;
    }
    
    public void setParent(XmlElement parent) {
        this.parent = parent;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
    
    public void addAttribute(String name, String value) {
        if (attributes == null) {
            attributes = new ArrayList<>();
        }
        attributes.add(new XmlAttribute(name, value));
    }
    
    /**
     * Only sets the new parent; the element is not removed from any list it was already in.
     */
    public void addChild(XmlElement q) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(q);
        q.setParent(this);
    }
    
    public XmlElement getOrAddChild(String name) {
        return getOrAddPath(name, null); 
    }
    
    public XmlElement getOrAddPath(String path, String value) {
        // Ends the recursion: once no path remains, this node is the target.
        if (path.length() == 0) {
            return this;
        }
        
        // first check if path exists
        {
            XmlElement q = findElementPath(path, value);
            if (q != null) {
                return q;
            }
        }
        
        // The whole path was not found, so this descends one segment, reusing a child of that name
        // when one exists. The value applies only to the last segment: if a child "mode" holds
        // "on", getOrAddPath("mode", "off") adds a second "mode" holding "off".
        int n = path.indexOf('/');
        String p = (n != -1 ? path.substring(0, n) : path);
        XmlElement q = findChild(p, (n == -1 ? value : null));
        if (q == null) {
            q = new XmlElement(this, p);
            addChild(q);
            
            // set the requested value on the end node
            if (q.getName().equalsIgnoreCase(path)) {
                q.setValue(value);
            }
        }
        
        // With no '/', the child gets an empty path and returns itself. For example, "a/b" becomes
        // a.getOrAddPath("b"), then b.getOrAddPath("") returns b.
        return q.getOrAddPath(n != -1 ? path.substring(n + 1) : "", value);
    }
    
    /**
     * Two spaces per depth level, so depth 2 gives four. Depth comes from the parent chain, so an
     * element with no parent gets no indent.
     */
    private StringBuffer buildIndent() {
        StringBuffer sb = new StringBuffer();
        int i = 2 * getDepth();
        while (i != 0) {
            sb.append(' ');
            --i;
        }
        return sb;
    }
    
    public void writeTo(OutputStream os) throws ConfigException {
        try {
            // getBytes uses the platform default charset; an IOException is rethrown as
            // ConfigException with its message appended.
            os.write(toString().getBytes());
        } 
        catch (IOException e) {
            throw new ConfigException("Can't write file.\n" +
                    e.getMessage());
        }
    }
    
    /**
     * Escapes the five XML special characters. Every character above 0x7F becomes a decimal
     * reference to its code point, e.g. 'é' becomes "&#233;".
     */
    private String escape(String p) {        
        StringBuffer sb = new StringBuffer();
        
        char[] chars = p.toCharArray();
        
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c == '\"') {
                sb.append("&quot;");                
            }
            else if (c == '\'') {
                sb.append("&apos;");                
            }
            else if (c == '&') {
                sb.append("&amp;");
            }
            else if (c == '<') {
                sb.append("&lt;");
            }
            else if (c == '>') {
                sb.append("&gt;");
            }
            else if (c > 0x7f) {
                // codePointAt joins a surrogate pair and the index then skips the low half, so
                // U+1F600 becomes "&#128512;" rather than two references.
                int codePoint = p.codePointAt(i);
                sb.append("&#");
                sb.append(String.valueOf(codePoint));
                sb.append(';');
                i += Character.charCount(codePoint) - 1;
            }
            else {
                sb.append(c);
            }
        }
        
        return sb.toString();
    }
    
    /**
     * Produces one of three shapes. With a child list: an open tag, each child on its own lines
     * and an indented close tag, ignoring any value. With only a value: one line, such as "
     * <a>x</a>" at depth 1. With neither: a self-closing tag. Attribute values are escaped, but
     * names are written as stored.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(buildIndent());
        sb.append('<');
        sb.append(name);
        if (attributes != null) {
            sb.append(' ');
            for (Iterator<XmlAttribute> iterator = attributes.iterator(); iterator.hasNext();) {
                XmlAttribute a = iterator.next();
                sb.append(a.getName());
                sb.append("=\"");
                sb.append(escape(a.getValue()));
                sb.append('\"');
                if (iterator.hasNext()) {
                    sb.append(' ');
                }
            }
        }
        
        if (children != null) {
            sb.append(">\n");
            for (XmlElement q : children) {
                sb.append(q.toString());
            }
            sb.append(buildIndent());
            sb.append("</");
            sb.append(name);
            sb.append(">\n");
        }
        else if (value != null) {
            sb.append(">");
            sb.append(escape(value));
            sb.append("</");
            sb.append(name);
            sb.append(">\n");
        }
        else if (children == null && value == null){
            sb.append("/>\n");
        }
        
        return sb.toString();
    }

}
