/*
 * Static helpers for Swing dialogs and widgets: option dialogs whose buttons, icon and title are
 * picked from integer kind and option codes, builders for buttons and progress dialogs, screen and
 * popup positioning, selecting a table row by object identity, and a time-stamped id generator.
 * Every literal label, title and resource name passes through decodeString before use. showDialog
 * ties createOptions, createIcon and findParentFrame together, and findParentFrame prefers the
 * shared mainFrame field. loadIcon resolves its anchor class once and caches it in loadedClass,
 * and generateUniqueId shares one counter, guarded by lock, across threads.
 */
package com.dorrotor.janet.gennet.treeview;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.TableModel;

public final class DialogSupport {
    // Parent frame for dialogs; when null, the parent is looked up from the component
    public static JFrame mainFrame=null;
    public static String defaultTitle=decodeString("");
    /**
     * Class whose getResource is used by loadIcon; it is filled on the first icon load and reused
     * afterwards.
     */
    static Class loadedClass;

    /**
     * Monitor guarding sequenceCounter, so concurrent generateUniqueId calls each take a distinct
     * sequence value.
     */
    private static Object lock = new Object();
    /**
     * Next sequence number for generateUniqueId; once it reaches 16384 it wraps back to 1, not 0,
     * so 0 is handed out only on the very first call.
     */
    private static int sequenceCounter = 0;

    public final static String titles[] =
    {
        decodeString(""),
        decodeString(""),
        decodeString(""),
        decodeString(""),
        decodeString(""),
        decodeString(""),

        decodeString("")
    };

    public final static String texts[]=
    {
        decodeString(""),
        decodeString(""),
        decodeString(""),
        decodeString(""),
        decodeString(""),
        decodeString(""),
        decodeString(""),
        decodeString(""),
        decodeString(""),
        decodeString(""),
        decodeString(""),
        decodeString("")
    };

    /**
     * A kind chooses the icon and title, and is also passed straight to
     * JOptionPane.showOptionDialog as its messageType argument.
     */
    public static final int KIND_DEFAULT=0;
    public static final int KIND_INFO=1;
    public static final int KIND_WARNING=2;
    public static final int KIND_ERROR=3;

    /**
     * showDialog replaces this with KIND_DEFAULT, while createIcon and getTitle accept it
     * directly.
     */
    public static final int NO_SELECTION=-1;

    /**
     * Button-set codes for createOptions; OPTION_0 and any unlisted value fall to the one-button
     * default set, and the value 9, which has no constant, gives five buttons.
     */
    public static final int OPTION_0 = 0;
    public static final int OPTION_1 = 1;
    public static final int OPTION_2 = 2;
    public static final int OPTION_3 = 3;
    public static final int OPTION_4 = 4;
    public static final int OPTION_5 = 5;
    public static final int OPTION_6 = 6;   
    public static final int OPTION_7 = 7;
    public static final int OPTION_8 = 8;

    public static final int CODE_0 = 0;

    public static final int CODE_1 = 1;

    public static final int CODE_2 = 2;

    public static final int CODE_3 = 3;

    public static final int CODE_4 = 4;

    public static final int CODE_5 = 5;

    public static final int CODE_6 = 6;

    public static final int CODE_7 = 7;

    public static final int CODE_8 = 8;

    public static final int CODE_9 = 9;

    public static final int MODE_0 = 0;

    public static final int MODE_1 = 1;

    public static final int MODE_2 = 2;
    
    public static final int MODE_3 = 3;
    
    public static final int LEVEL_0 = 0;

    public static final int LEVEL_1 = 1;

    public static final int LEVEL_2 = 2;

    public static final int LEVEL_3 = 3;

    public static final int LEVEL_4 = 4;
    
    public static final int LEVEL_5 = 4;


    /**
     * The single argument becomes the dialog's message, not its title; both the kind and the title
     * come from KIND_INFO.
     */
    public static int showDialog(String title) {
        return showDialog(title,getTitle(KIND_INFO),DialogSupport.KIND_INFO,0);
    }
    public static int showDialog(String message,String title) {
        return showDialog(message,title,DialogSupport.KIND_INFO,0);
    }
    public static int showDialog(String message,int kind) {
        return showDialog(message,getTitle(kind),kind,0);
    }
    public static int showDialog(String message,String title,int kind){
        return showDialog(message,title,kind,0);
    }
    /**
     * Returns the index of the clicked button in the array built by createOptions, or
     * JOptionPane.CLOSED_OPTION (-1) when the dialog is closed without a choice; labels[0] is the
     * initially selected button.
     */
    public static int showDialog(String message,String title,int kind,int options) {
        // NO_SELECTION is folded into KIND_DEFAULT before the icon is chosen and before kind
        // reaches JOptionPane as its message type.
        if(kind == NO_SELECTION)
        {
            kind = KIND_DEFAULT;
        }
        Object[] labels=createOptions(options);
        ImageIcon icon=createIcon(kind);
        // With a null component, findParentFrame can only return mainFrame; when mainFrame is
        // unset the owner is null and JOptionPane uses its shared default frame.
        return JOptionPane.showOptionDialog(findParentFrame(null),message,title,JOptionPane.DEFAULT_OPTION,kind,icon,labels,labels[0]);
    }
    // Button labels for the given option set
    static Object[] createOptions(int options) {
        // Each case builds a fresh array: one label for OPTION_1, 3, 4 and the default, two for 2,
        // 5 and 8, three for 6 and 7, and five for 9. Every branch fills labels[0], which
        // showDialog relies on for its initial value.
        Object[] labels;
        switch(options) {
            case OPTION_1:
                labels=new Object[1];
                labels[0]=new String(decodeString(""));
                return labels;
            case OPTION_2:
                labels=new Object[2];
                labels[0]=new String(decodeString(""));
                labels[1] = new String(decodeString(""));
                return labels;
            case OPTION_3:
                labels=new Object[1];
                labels[0]=new String(decodeString(""));
                return labels;
            case OPTION_4:
                labels=new Object[1];
                labels[0]=new String(decodeString(""));
                return labels;
            case OPTION_5:
                labels=new Object[2];
                labels[0]=new String(decodeString(""));
                labels[1] = new String(decodeString(""));
                return labels;
            case OPTION_6:
                labels=new Object[3];
                labels[0] = new String(decodeString(""));
                labels[1] = new String(decodeString(""));
                labels[2] = new String(decodeString(""));
                return labels;
			case OPTION_7:
                labels=new Object[3];
                labels[0] = new String(decodeString(""));
                labels[1] = new String(decodeString(""));
                labels[2] = new String(decodeString(""));
                return labels;
			case OPTION_8:
                labels=new Object[2];
                labels[0]=new String(decodeString(""));
                labels[1] = new String(decodeString(""));
                return labels;
            case 9:
                labels=new Object[5];
                labels[0]=new String(decodeString(""));
                labels[1] = new String(decodeString(""));
                labels[2] = new String(decodeString(""));
                labels[3] = new String(decodeString(""));
                labels[4] = new String(decodeString(""));

                return labels;
            default:
                labels=new Object[1];
                labels[0]=new String(decodeString(""));
                return labels;
        }
    }
    /**
     * KIND_INFO and any unknown kind share the default branch; the result can be null when
     * loadIcon fails.
     */
    static ImageIcon createIcon(int kind) {
        ImageIcon imgicon = null;
        switch(kind) {
            case KIND_WARNING:
                imgicon=loadIcon(decodeString(""));
                break;
            case KIND_ERROR:
                imgicon=loadIcon(decodeString(""));
                break;
            case KIND_DEFAULT:
            // NO_SELECTION shares KIND_DEFAULT's icon, so callers other than showDialog may pass
            // -1 as well.
            case NO_SELECTION:
                imgicon=loadIcon(decodeString(""));
                break;
            default:
                imgicon=loadIcon(decodeString(""));
                break;
        }
        return imgicon;
    }
    /**
     * KIND_INFO falls to the default branch here, and unlike in createIcon NO_SELECTION gets a
     * title of its own.
     */
    static String getTitle(int kind) {
        switch(kind) {
            case KIND_WARNING:
                return decodeString("");
            case KIND_ERROR:
                return decodeString("");
            case KIND_DEFAULT:
                return decodeString("");
            case NO_SELECTION:
                return decodeString("");
            default:
                return decodeString("");
        }
    }
    /**
     * An empty label, as judged by StringUtils.isEmpty, is replaced by a decoded default caption.
     * The action command and listener are set only when given; without a command, the button
     * reports its label text as the action command. The button is appended with container.add and
     * returned so the caller can adjust it.
     */
    public static JButton addButton(String label,String actionCommand,Container container,ActionListener actionListener) {
    	if(StringUtils.isEmpty(label)) {
    		label=decodeString("");
    	}
        JButton jbutton=new JButton(label);
        if(!StringUtils.isEmpty(actionCommand)) {
            jbutton.setActionCommand(actionCommand);
        }
        if(actionListener != null) {
            jbutton.addActionListener(actionListener);
        }
        container.add(jbutton);
        return jbutton;
    }
    /**
     * Uses Container.add(String, Component), the name-keyed form read by layouts such as
     * BorderLayout; the overload below passes s as a constraints object instead.
     */
    public static void addComponent(String s,Container container,Component component) {
        container.add(s,component);
    }
    public static void addComponent(Container container,Component component,String s) {
        container.add(component,s);
    }
    /**
     * Uses the component's current size, so call it after pack or setSize; e.g. a 400x300 window
     * on a 1920x1080 screen lands at (760, 390).
     */
    public static void centerOnScreen(Component component) {
        Dimension screensize=Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dimension=component.getSize();
        component.setLocation((screensize.width-dimension.width)/2,(screensize.height-dimension.height)/2);
    }
    /**
     * When source and target differ, the result is the target's screen origin plus the offset of
     * point from the source's screen origin, so both must be showing on screen. Otherwise the
     * caller's own Point object is shifted and returned. E.g. target at (100,200), source at
     * (0,0), point (30,40) and popup height 100 give (130,140).
     */
    public static Point computePopupLocation(Component source,Component target, JPopupMenu jpopupmenu, Point point) {
        Point location;
        if(source != target) {
            Point sourceOrigin = source.getLocationOnScreen();
            location=target.getLocationOnScreen();
            location.x+=point.x-sourceOrigin.x;
            location.y+=point.y-sourceOrigin.y;
        } else {
            location = point;
        }
        Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dimension=jpopupmenu.getPreferredSize();
        // Raises the location by the popup's height so its bottom edge sits at the point, then
        // clamps the top edge at 0.
        location.y-=dimension.height;
        location.y=location.y < 0 ? 0 : location.y;
        // On right-edge overflow the popup moves left with a 50-pixel margin; e.g. a width of 200
        // at x=900 on a 1024-wide screen gives x=774.
        if(location.x+dimension.width > screensize.width) {
            location.x=screensize.width-(dimension.width+50);
        }
        return location;
    }
    /**
     * Prefixes s with a decoded resource path and resolves it against a class named by another
     * decoded string. A missing resource gives a null URL, which ImageIcon rejects with an
     * exception; that is printed and null is returned.
     */
    public static ImageIcon loadIcon(String s) {
        try {
            String path=new StringBuffer().append(decodeString("")).append(s).toString();
            return new ImageIcon((loadedClass == null ? loadedClass = loadClassByName(decodeString("")) : loadedClass).getResource(path));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError with the same message; as
     * an Error it escapes loadIcon's catch of Exception.
     */
    static Class loadClassByName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    // Builds a time-based id; the last 12 characters come from the end of s, padded with '0' when s is shorter
    public static String generateUniqueId(String s) {
        long millis = System.currentTimeMillis();

        int seq = 0;
        // The counter is read and bumped under lock so callers within the same millisecond still
        // differ; keeping it below 16384 lets it fit the 8 plus 6 bits split out below.
        synchronized (lock) {
            if (sequenceCounter >= 16384) {
                sequenceCounter = 1;
            }
            seq = sequenceCounter++;
        }
        // Splits epoch milliseconds into the 32-, 16- and 12-bit time fields of the UUID layout.
        long timeLow = millis & 0xffffffffL;
        int midTime = (int) ((millis >>> 32) & 0xffff);
        int hiTime = (int) ((millis >>> 48) & 0xfff);

        int clockSeqLow = seq & 0xff;
        int clockSexHi = (seq >>> 8) & 0x3f;

        // The template fixes the 8-4-4-4-12 hyphen layout. Each hex field is copied so it ends at
        // its group's end, and the template's zeros pad the front; e.g. timeLow 0x1a2b fills
        // characters 0-7 as 00001a2b.
        char[] value="00000000-0000-0000-0000-000000000000".toCharArray();

        String raw=new String();
        char[] hex=Long.toHexString(timeLow).toCharArray();
        System.arraycopy(hex,0,value,8-hex.length,hex.length);

        hex = Integer.toHexString(midTime).toCharArray();
        System.arraycopy(hex,0,value,13 - hex.length,hex.length);

        // The OR with 0x1000 makes this group's first digit 1 and always yields four digits,
        // because hiTime is at most 0xfff.
        hex = Integer.toHexString(0x1000 | hiTime).toCharArray();
        System.arraycopy(hex, 0, value, 18 - hex.length, hex.length);

        // 0x50 OR a 6-bit value gives two digits from 50 to 7f; e.g. seq 300 (0x12c) gives 51 here
        // and 2c below, making the group 512c.
        hex = Integer.toHexString(0x50 | clockSexHi).toCharArray();
        System.arraycopy(hex, 0, value, 21 - hex.length, hex.length);

        hex = Integer.toHexString(clockSeqLow).toCharArray();
        System.arraycopy(hex, 0, value, 23 - hex.length, hex.length);

        raw = new StringBuffer().toString();
        if (StringUtils.isEmpty(s)) {
            raw = decodeString("");
        } else {
            // Characters of s are copied as they are, so this group is hex only where s is.
            raw = StringUtils.padLeft(s, 12, '0');
            raw = raw.substring(raw.length() - 12);
        }
        System.arraycopy(raw.toCharArray(), 0, value, 24, 12);
        return new String(value);
    }
    /**
     * Matches by identity (==), not equals, and leaves tables without a ClassTableModel alone.
     * Each match clears and resets the selection, so with duplicates the last matching row stays
     * selected; no match leaves the selection untouched.
     */
    public static void selectRow(JTable jtable,Object c) {
        TableModel tablemodel=jtable.getModel();
        if(!(tablemodel instanceof ClassTableModel)) {
            return;
        }
        ClassTableModel objecttablemodel=(ClassTableModel)tablemodel;
        int rows=objecttablemodel.getRowCount();
        for(int i=0;i < rows;i++) {
            if(c == objecttablemodel.getRowObject(i)) {
                ListSelectionModel listselectionmodel=jtable.getSelectionModel();
                listselectionmodel.clearSelection();
                listselectionmodel.setSelectionInterval(i,i);
            }
        }
    }

    /**
     * A set mainFrame always wins. Otherwise the search climbs from the component's parent, not
     * the component itself, to the first enclosing Frame, giving null when there is none.
     */
    public static Frame findParentFrame(Component component) {
        Frame frame=mainFrame;
        if(frame == null) {
            for(Container container=component == null ? null : component.getParent();container != null;container=container.getParent()) {
                if(container instanceof Frame) {
                    frame=(Frame)container;
                    break;
                }
            }
        }
        return frame;
    }
    /**
     * The bar starts at 0, paints its percentage text and asks for 200x30 pixels.
     */
    public static JProgressBar createProgressBar() {
        JProgressBar jprogressbar=new JProgressBar();
        jprogressbar.setStringPainted(true);
        jprogressbar.setBorder(BorderFactory.createLoweredBevelBorder());
        jprogressbar.setPreferredSize(new Dimension(200,30));
        jprogressbar.setValue(0);
        return jprogressbar;
    }
    /**
     * Builds, packs and shows a non-modal dialog at (100,100) holding the bar and one button,
     * whose clicks reach actionlistener with actionCommand. Closing the window disposes the
     * dialog.
     */
    public static JDialog createProgressDialog(JProgressBar jprogressbar,Frame frame,ActionListener actionlistener,String title,String name,String actionCommand) {
        JDialog jdialog=new JDialog(frame,title);
        JButton jbutton=new JButton(decodeString(""));
        jbutton.setActionCommand(actionCommand);
        jbutton.setPreferredSize(new Dimension(50,20));
        jbutton.addActionListener(actionlistener);
        jdialog.getContentPane().setLayout(new BorderLayout());
        jdialog.setModal(false);
        jdialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        jdialog.setName(name);
        // Both children share a BorderLayout and are placed under decoded constraint names.
        jdialog.getContentPane().add(jprogressbar,decodeString(""));
        jdialog.getContentPane().add(jbutton,decodeString(""));
        jdialog.setLocation(100,100);
        jdialog.pack();
        jdialog.show();
        return jdialog;
    }
    /**
     * Prints the trace into an in-memory buffer and returns it as text in the platform charset;
     * any failure returns null.
     */
    private static String stackTraceToString(Exception e) {
        String s = null;
        try {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            PrintStream printstream=new PrintStream(bytearrayoutputstream);
            e.printStackTrace(printstream);
            s=bytearrayoutputstream.toString();
            bytearrayoutputstream.close();
        } catch (Exception ex) {
        }
        return s;
    }
    /**
     * Queues updateUI on the event-dispatch thread, so callers on other threads avoid touching the
     * component directly.
     */
    public static void updateUiLater(JComponent jcomponent) {
        SwingUtilities.invokeLater(new ComponentUiUpdater(jcomponent));
    }

    /**
     * XORs each character with a key that cycles through five values by position. Applying it
     * twice restores the input, so the same routine encodes and decodes; e.g. the character at
     * index 7 uses the key for 7 % 5 = 2.
     */
    private static String decodeString(String strKey) {
        char[] chars = strKey.toCharArray();
        int len=chars.length;
        for(int i = 0;i < len; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key=65;
                    break;
                case 1:
                    key=25;
                    break;
                case 2:
                    key=16;
                    break;
                case 3:
                    key=109;
                    break;
                default:
                    key=24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
