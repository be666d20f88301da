package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads the images in the program's resources. An icon keeps its resource name as its
 * description, so its file can be read back for the web server.
 */
public class IconLoader {

    public Icon load(String name) {
        return new ImageIcon(getClass().getResource("/" + name), name);
    }

    public byte[] decode(Icon icon) {
        try (InputStream in = getClass().getResourceAsStream("/" + ((ImageIcon) icon).getDescription())) {
            return in.readAllBytes();
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
