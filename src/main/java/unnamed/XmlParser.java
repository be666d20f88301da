/*
 * Parses XML through SAX into an XmlElement tree, writes trees back to files and answers path
 * queries over the parsed tree. The instance is its own content and error handler: startElement,
 * characters and endElement build the tree with current as the open element. parse resets root and
 * current before each run and returns the new root. The writers prepend an XML declaration and can
 * include the plain text that readText captured before the root tag, which needs root set first.
 * The query methods search from root comparing names exactly, unlike XmlElement's case-insensitive
 * lookups.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class XmlParser extends DefaultHandler {

    protected int indentSize;
    
    /**
     * Set by the first startElement of each parse, or by setRoot.
     */
    protected XmlElement root;
    
    private XMLReader reader;
    /**
     * The element whose end tag has not yet been seen; endElement moves it up to its parent.
     */
    private XmlElement current;
    /**
     * Filled by readText and written out by writeFileWithText when includeText is true.
     */
    private StringBuffer text;
    /**
     * Fallback encoding for writing; sourceEncoding wins when it is set.
     */
    private String encoding;
    private String sourceEncoding;
    /**
     * Non-null only from a start tag until the next end tag; characters ignores text while it is
     * null.
     */
    private String currentName;
    
    public XmlParser() throws ConfigException {
        this(2);
    }
    
    public XmlParser(int indentSize) throws ConfigException {
        this.indentSize = indentSize;
        createReader();
    }
    
    private void createReader() throws ConfigException {
            // The field starts null, so construction always sets it to UTF-8.
            if (encoding == null) {
                    encoding = "UTF-8";
            }
            try {
                    // Using DefaultHandler as the error handler ignores warnings and recoverable
                    // errors and throws fatal ones.
                    reader = XMLReaderFactory.createXMLReader();
                    reader.setContentHandler(this);
                    reader.setErrorHandler(this);
        } 
            catch (SAXException saxexception) {
            throw new ConfigException("Parser error, " +
            		saxexception.getMessage());
        }
    }
    
    public XmlElement parseFile(String filename) throws ConfigException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(filename).getAbsolutePath());
            // The finally block closes the stream whether parse returns or throws.
            return parse(fis);
        } 
        catch (FileNotFoundException e) {
            throw new ConfigException("Parsing error, " + filename + " not found.");
        } 
        finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } 
            catch (IOException ignored) { }
        }
    }

    public XmlElement parse(InputStream inputstream) throws ConfigException {
        // Reset so that a second parse on the same instance builds a fresh tree instead of
        // attaching to the old one.
        root = null;
        current = null;
        
        try {
            InputSource source = new InputSource(inputstream);
            // An InputSource built from a byte stream has no encoding set, so this clears any
            // earlier setEncoding value; call setEncoding after parse for it to affect writing.
            sourceEncoding = source.getEncoding();
            reader.parse(source);
        } 
        catch (SAXParseException saxParseException) {
            // Caught before SAXException, its superclass, so that the line number gets reported.
            throw new ConfigException("Parsing error, line " + saxParseException.getLineNumber() + "\n" + saxParseException.getMessage());
        } 
        catch (SAXException saxException) {
            throw new ConfigException("Parsing error, " + saxException.getMessage());
        } 
        catch (IOException e) {
            throw new ConfigException("Parsing error, " + e.getMessage());
        }
        
        return root;
    }
    
    /**
     * Sets the encoding used for the declaration and for the captured text on write, until the
     * next parse clears it.
     */
    public void setEncoding(String encoding) {
        this.sourceEncoding = encoding;
    }
    
    public void writeFileByName(String filename) throws ConfigException {
        writeFile(new File(filename));
    }
    
    public void writeFile(File file) throws ConfigException {
        writeFileWithRoot(file, root);
    }
    
    public void writeFileWithRoot(File file, XmlElement root) throws ConfigException {
        writeFileWithText(file, root, false);
    }
    
    /**
     * Creates or truncates the file. root must be non-null, since the tree is written through it
     * after the declaration and optional text.
     */
    public void writeFileWithText(File file, XmlElement root, boolean includeText) throws ConfigException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Shadows the field. After a plain parse sourceEncoding is null and the field is
            // UTF-8, so the declaration reads encoding='UTF-8'.
            String encoding = sourceEncoding != null ? sourceEncoding : this.encoding;
            if (encoding != null) {
                String declaration = "<?xml version='1.0' encoding='" + encoding + "'?>\n";
                // The declaration is encoded with the platform default charset; the captured text
                // uses the declared encoding.
                fos.write(declaration.getBytes());
            }
            
            // If plain-text in file, output it as is.
            if (includeText && text != null) {
                fos.write(text.toString().getBytes(encoding));
            }
            
            // Export XML tree
            root.writeTo(fos);
            
        } 
        catch (IOException e) {
            throw new ConfigException("Failed to export to file: " + file.getAbsolutePath() + "\n" + "Can't write file.");
        } 
        finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } 
            catch (IOException ignored) { }
        }
    }

    /**
     * Clearing the parent gives the element depth 0, so it is written without the indentation of
     * its place in the tree; a depth-2 element would otherwise start with four spaces. The finally
     * block restores the parent even if writing fails.
     */
    public void writeDetached(XmlElement element, File file, boolean includeText) throws ConfigException {
        XmlElement parent = element.getParent();
        element.setParent(null);
        try {
            writeFileWithText(file, element, includeText);
        }
        finally {
            element.setParent(parent);
        }
    }
    
    public XmlElement getRoot() {
        return root;
    }
    
    public void setRoot(XmlElement root) {
        this.root = root;
    }
    
    private StringBuffer getText() {
        return text;
    }
    
    /**
     * Reads with the platform default charset. When no root is set, returns the text field
     * unchanged, which is null at first.
     */
    public StringBuffer readFile(String filename) throws ConfigException {
        Reader reader = null;
        try {
            reader = new BufferedReader(new FileReader(filename));
            return readText(reader);
        } 
        catch (FileNotFoundException e) {
            throw new ConfigException("Failed parsing: " + filename + ".\n" + e.getMessage());
        } 
        finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } 
            catch (IOException ex) { }
        }
    }
    
    // Collects the plain text that precedes the root element's start tag.
    public StringBuffer readText(Reader reader) throws ConfigException {
        // Needs a root from parse or setRoot, because scanning stops at its start tag.
        if (getRoot() != null) {
            String rootName = getRoot().getName();
            StreamTokenizer st = new StreamTokenizer(reader);
            // Every character starts out ordinary. Tab, printable ASCII and U+00A0 to U+00FF then
            // become word characters, so each line comes back as one word. CR, LF and CRLF come
            // back as TT_EOL, which equals '\n'. Any other character, such as one above U+00FF,
            // arrives as an ordinary token and makes the default case throw.
            st.resetSyntax();
            st.whitespaceChars('\n', '\n');
            st.whitespaceChars('\r', '\r');
            st.eolIsSignificant(true);
            st.wordChars('\t', '\t');
            st.wordChars(' ', '~');
            st.wordChars('\u00a0', 'ÿ');
            try {
                text = new StringBuffer();
                boolean done = false;
                int token = st.nextToken();
                
                while (token != StreamTokenizer.TT_EOF && !done) {
                    switch (token) {
                    case StreamTokenizer.TT_WORD:
                        // With root "config", a declaration line is kept and the line holding
                        // "<config" ends the scan; that line, including any text before the tag on
                        // it, is not kept.
                        if (st.sval.indexOf("<"+rootName) == -1) {
                            text.append(st.sval);
                        }
                        else {
                            done = true;
                        }
                        
                        break;
                    case '\n':
                        // The tokenizer drops line terminators, so each one is restored as a
                        // single '\n'; CRLF input is stored with LF.
                        text.append('\n');
                        break;
                        
                    default:
                        throw new ConfigException("Failed parsing. Got token: " + token);
                    }
                    
                    token = st.nextToken();
                }
            } 
            catch (IOException e) {
                    throw new ConfigException("Failed parsing. " + e.getMessage());
            }
        }
        return text;
    }
    
    /**
     * The whole path is matched as one element name at any depth, not split on '/'. Exactly one
     * match is required: two elements named "device" make getElement("device") throw.
     */
    public XmlElement getElement(String path) throws ConfigException {
        Collection<XmlElement> c = findElements(path, true);
        if (c != null) {
            if (c.size() == 0) {
                throw new ConfigException("XmlElement '" + path + "' not found.");
            }
            else 
            if (c.size() > 1) {
                throw new ConfigException("XmlElement '" + path + "' is not unique.");
            }
            return c.iterator().next();
        }
        return null;
    }
    
    /**
     * Collects every element named like the last segment, then keeps those whose getPath equals
     * the full path. The path must therefore start at the root name and match case exactly:
     * "config/devices/device" keeps only "device" elements under "devices" under root "config".
     */
    public Collection<XmlElement> getElements(String path) throws ConfigException {
        ArrayList<XmlElement> a = new ArrayList<>();
        String p = path;
        
        if (path.indexOf('/') != -1) {
            StringTokenizer st = new StringTokenizer(path, "/");
            while (st.hasMoreTokens()) {
                p = st.nextToken();
            }
        }
        
        Collection<XmlElement> c = findElements(p, true);
        if (c != null) {
            for (XmlElement q : c) {
                if (q.getPath().equals(path)) {
                    a.add(q);
                }
            }
        }
        
        return a;
    }
    
    public XmlElement getFirstElement(String path) throws ConfigException {
        Collection<XmlElement> c = getElements(path);
        if (c.size() != 0) {
            return c.iterator().next();
        }
        return null;
    }
    
    public String getElementValue(String path) throws ConfigException {
        Collection<XmlElement> c = getElements(path);
        if (c.size() != 0) {
            return c.iterator().next().getValue();
        }
        return null;
    }
    
    public String getElementAttribute(String path, String name) throws ConfigException {
        Collection<XmlElement> c = getElements(path);
        if (c.size() != 0) {
            // The first match must carry the attribute, since getAttribute's result is used
            // directly.
            return c.iterator().next().getAttribute(name).getValue();
        }
        return null;
    }

    /**
     * With recursive set, matches nested inside matches are also collected; without it, descent
     * stops at a match but continues through non-matching elements. For root a holding b, which
     * holds another b, searching "b" gives both b elements recursively and only the outer one
     * otherwise.
     */
    public Collection<XmlElement> findElements(String name, boolean recursive) {
        ArrayList<XmlElement> a = new ArrayList<>();
        
        if (root != null) {
            if (root.getName().equals(name)) {
                a.add(root);
                if (!recursive) {
                    return a;
                }
            }
            
            collectElements(a, root, name, recursive);
        }
        
        return a;
    }
    
    private void collectElements(Collection<XmlElement> c, XmlElement parent, String name, boolean recursive) {
        Collection<XmlElement> children = parent.getChildren();
        if (children != null) {
            for (XmlElement q : parent.getChildren()) {
                if (q.getName().equals(name)) {
                    c.add(q);
                    if (recursive) {
                        collectElements(c, q, name, recursive);
                    }
                }
                else {
                    collectElements(c, q, name, recursive);
                }
            }
        }
    }
    
    public int getIndentSize() {
        return indentSize;
    }

    public String getEncoding() {
        return sourceEncoding;
    }

    /**
     * Element and attribute names are taken from the local names, not from qName.
     */
    @Override
    public void startElement(String uri, String localName,
                    String qName, Attributes attributes) {
        // The new element gets current as its parent and is also added to current's child list; a
        // null current marks the document element.
        XmlElement element = new XmlElement(current, localName);
        
        if (current != null) {
            current.addChild(element);
        }
        current = element;
        currentName = localName;
        
        // Only the first element becomes root, which relies on parse having reset root to null.
        if (root == null) {
            root = this.current;
        }
        
        if (attributes != null && attributes.getLength() > 0) {
            for (int i = 0; i < attributes.getLength(); i++) {
                this.current.addAttribute(attributes.getLocalName(i), 
                                          attributes.getValue(i));
            }
        }
    }

    /**
     * Moves back up to the parent and clears currentName, so text after a child's end tag is
     * dropped: "<a>x<b/>y</a>" leaves a with the value "x".
     */
    @Override
    public void endElement(String uri, String localName, String qName) {
            current = current.getParent();
            currentName = null;
    }

    @Override
    public void startDocument() throws SAXException {
        // do nothing
    }

    @Override
    public void endDocument() throws SAXException {
        // do nothing
    }

    /**
     * Does the same as endElement outside the SAX callbacks; the name is ignored.
     */
    public void closeElement(String name) throws SAXException {
            current = current.getParent();
            currentName = null;
    }

    /**
     * SAX may deliver one run of text in several chunks, so the chunks are appended. Whitespace
     * between tags counts too: a parent's value can be the indentation before its first child,
     * though toString ignores the values of elements with children.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (currentName == null) {
            return;
        }
        String part = new String(ch, start, length);
        String currentValue = current.getValue();
        if (currentValue != null && currentValue.length() > 0) {
            current.setValue(currentValue + part);
        }
        else {
            current.setValue(part);
        }
    }
    
    /**
     * Parses the file named by the only argument and writes the tree back beside it as that
     * filename plus ".parsed"; each failure prints a message and exits with status 1.
     */
    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("Usage: cmd filename");
            System.exit(1);
        }
        
        XmlParser parser = null;
        try {
            parser = new XmlParser();
        } 
        catch (ConfigException e) {
            System.out.println("Failed to initiate parser.");
            System.out.println(e.getMessage());
            System.exit(1);
        }
        String filename = args[0];

        XmlElement root = null;
        try {
            System.out.println("Parsing " + filename + "...");
            root = parser.parseFile(filename);
            System.out.println("Done.");
        } 
        catch (ConfigException configException) {
            System.out.println("Failed.");
            System.out.println(configException.getMessage());
            System.exit(1);
        }
        try {
            if (root != null) {
                parser.writeFileByName(filename + ".parsed");
            }
        } 
        catch (ConfigException e) {
            System.out.println("Failed to export to file: " + filename);
            System.out.println(e.getMessage());
            System.exit(1);
        }
    }
    
}
