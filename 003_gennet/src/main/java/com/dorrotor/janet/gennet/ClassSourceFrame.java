package com.dorrotor.janet.gennet;

import com.dorrotor.janet.gennet.treeview.ClassSelectionDialog;
import com.dorrotor.util.tools.ErrorInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * The GenNet main window: the class path on the left, the source classes of the project on the
 * right, the build output below. The listeners of its buttons call the static actions here:
 * open, save and reset work on the project file; add, rename, move up, move down and delete on
 * the class path (delete removes the selected source class first); copy adds classes by name,
 * paste from the class path tree, edit sets the option of the selected class; refresh works out
 * the referenced types and lets the user choose them; apply builds, export builds and keeps the
 * XML description in a file.
 */
public class ClassSourceFrame extends JFrame {
    // control flags; every path below is the normal one while they are 0
    public static int mode = 0, controlFlag = 0, guard = 0, flowFlag = 0;

    private final GenNetApp app;
    private final DefaultListModel classPath = new DefaultListModel();
    private final DefaultListModel classes = new DefaultListModel();
    final JList classPathList = new JList(classPath);
    private final JList list = new JList(classes);
    private final JPanel detailsPanel = new JPanel(new BorderLayout());
    private final JButton[] entryButtons = new JButton[3];
    JCheckBox showCheckBox = new JCheckBox();
    JLabel statusLabel = new JLabel(" ");
    JTextArea outputArea = new JTextArea(8, 60);

    public ClassSourceFrame(GenNetApp app) {
        this.app = app;
        // The close box does nothing by itself; the window stays until code disposes of it.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        JPanel projectButtons = new JPanel();
        addButton(projectButtons, "open", new OpenActionListener(this));
        addButton(projectButtons, "save", new SaveActionListener(this));
        addButton(projectButtons, "reset", new ResetActionListener(this));
        addButton(projectButtons, "refresh", new RefreshActionListener(this));
        addButton(projectButtons, "apply", new ApplyActionListener(this));
        addButton(projectButtons, "export", new ExportActionListener(this));

        JPanel classPathButtons = new JPanel(new GridLayout(0, 1));
        addButton(classPathButtons, "add", new AddActionListener(this));
        // Only these three need a selected entry; add and delete stay enabled.
        entryButtons[0] = addButton(classPathButtons, "rename", new RenameActionListener(this));
        entryButtons[1] = addButton(classPathButtons, "moveUp", new MoveUpActionListener(this));
        entryButtons[2] = addButton(classPathButtons, "moveDown", new MoveDownActionListener(this));
        addButton(classPathButtons, "delete", new DeleteActionListener(this));
        JPanel left = new JPanel(new BorderLayout());
        left.add(new JScrollPane(classPathList), BorderLayout.CENTER);
        left.setPreferredSize(new Dimension(300, 200));
        left.add(classPathButtons, BorderLayout.EAST);
        classPathList.addListSelectionListener(new TreeSelectionListener2(this));

        JPanel classButtons = new JPanel();
        addButton(classButtons, "copy", new CopyActionListener(this));
        addButton(classButtons, "paste", new PasteActionListener(this));
        addButton(classButtons, "edit", new EditActionListener(this));
        showCheckBox.addActionListener(new ShowCheckboxListener(this));
        detailsPanel.add(classButtons, BorderLayout.CENTER);
        detailsPanel.add(showCheckBox, BorderLayout.EAST);
        detailsPanel.setVisible(false);
        JPanel right = new JPanel(new BorderLayout());
        right.add(new JScrollPane(list), BorderLayout.CENTER);
        right.add(detailsPanel, BorderLayout.SOUTH);
        list.addListSelectionListener(new SelectionChangeListener(this));

        outputArea.setEditable(false);
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(new JScrollPane(outputArea), BorderLayout.CENTER);
        bottom.add(statusLabel, BorderLayout.SOUTH);

        getContentPane().add(projectButtons, BorderLayout.NORTH);
        getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right), BorderLayout.CENTER);
        getContentPane().add(bottom, BorderLayout.SOUTH);
        refresh();
    }

    private JButton addButton(JPanel panel, String name, ActionListener listener) {
        JButton button = new JButton(" ");
        button.setName(name);
        button.addActionListener(listener);
        panel.add(button);
        return button;
    }

    /** Shows the class path and the source classes of the project again. */
    void refresh() {
        classPath.clear();
        String[] paths = ClassLoaderHolder.getClassPath();
        for (int i = 0; i < paths.length; i++) {
            // Empty entries are not listed, and applyClassPath writes back only the listed ones,
            // so the next change drops them from the class path.
            if (paths[i].length() > 0) {
                classPath.addElement(paths[i]);
            }
        }
        classes.clear();
        SettingCollection sources = app.project.getSourceClasses();
        for (Enumeration e = sources.getKeys(); e.hasMoreElements();) {
            classes.addElement(sources.getSetting((String) e.nextElement()));
        }
        // Clearing the list drops its selection, so this disables the entry buttons again.
        updateSelection();
    }

    /** Enables the class path actions that need a selected entry. */
    void updateSelection() {
        for (int i = 0; i < entryButtons.length; i++) {
            entryButtons[i].setEnabled(classPathList.getSelectedIndex() >= 0);
        }
    }

    /** The class path entries, directories ending in the file separator. */
    public Vector getClassPathEntries() {
        // A new vector each call: changing it leaves the list as it is.
        Vector entries = new Vector();
        for (int i = 0; i < classPath.size(); i++) {
            entries.addElement(classPath.get(i));
        }
        return entries;
    }

    /**
     * Writes the whole list back to the app, then reselects; -1 clears the selection.
     */
    private void applyClassPath(int selected) {
        String[] paths = new String[classPath.size()];
        classPath.copyInto(paths);
        app.setClassPath(paths);
        classPathList.setSelectedIndex(selected);
    }

    static JList getList(ClassSourceFrame f) {
        return f.list;
    }

    static JComponent getDetailsPanel(ClassSourceFrame f) {
        return f.detailsPanel;
    }

    static GenNetApp getViewer(ClassSourceFrame f) {
        return f.app;
    }

    static GenNetApp getOwner(ClassSourceFrame f) {
        return f.app;
    }

    private static File chooseFile(ClassSourceFrame f, boolean save, int selection) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(selection);
        // Only plain-file choosers are filtered to xml; the class path chooser takes any file or
        // folder.
        if (selection == JFileChooser.FILES_ONLY) {
            chooser.setFileFilter(new ExtensionFileFilter(new String[] { "xml" }, null));
        }
        int result = save ? chooser.showSaveDialog(f) : chooser.showOpenDialog(f);
        // null when the user cancels or closes the chooser.
        return result == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    private static void showError(ClassSourceFrame f, int code, Exception e) {
        f.app.reportMessage(new ErrorInfo(code, e.toString(), e));
    }

    static void open(ClassSourceFrame f, ActionEvent e) {
        File file = chooseFile(f, false, JFileChooser.FILES_ONLY);
        if (file == null) {
            return;
        }
        // Loaded into a new holder first, so a failed load leaves the current project in place.
        ConfigHolder project = new ConfigHolder();
        try {
            project.loadFromFile(file.getPath());
        } catch (Exception ex) {
            showError(f, 1007, ex);
            return;
        }
        f.app.setProject(project);
        f.refresh();
    }

    static void save(ClassSourceFrame f, ActionEvent e) {
        File file = chooseFile(f, true, JFileChooser.FILES_ONLY);
        if (file == null) {
            return;
        }
        try {
            f.app.project.saveToFile(file.getPath());
        } catch (Exception ex) {
            showError(f, 1007, ex);
        }
    }

    static void reset(ClassSourceFrame f, ActionEvent e) {
        // The current project is dropped without saving.
        f.app.setProject(new ConfigHolder());
        f.refresh();
    }

    static void add(ClassSourceFrame f, ActionEvent e) {
        File file = chooseFile(f, false, JFileChooser.FILES_AND_DIRECTORIES);
        if (file == null) {
            return;
        }
        String path = file.getPath();
        if (file.isDirectory()) {
            // Directories get a trailing separator, the form getClassPathEntries describes.
            path += File.separator;
        }
        f.classPath.addElement(path);
        f.applyClassPath(f.classPath.size() - 1);
    }

    static void rename(ClassSourceFrame f, ActionEvent e) {
        // Needs a selected entry, which is when rename is enabled; a cancelled or empty input
        // leaves the entry unchanged.
        int i = f.classPathList.getSelectedIndex();
        String path = (String) JOptionPane.showInputDialog(f, null, null, JOptionPane.PLAIN_MESSAGE, null, null, f.classPath.get(i));
        if (path != null && path.length() > 0) {
            f.classPath.set(i, path);
            f.applyClassPath(i);
        }
    }

    static void moveUp(ClassSourceFrame f, ActionEvent e) {
        int i = f.classPathList.getSelectedIndex();
        if (i > 0) {
            // The removed entry goes back one place higher and the selection follows it: a, b, c
            // with c selected become a, c, b with c selected.
            f.classPath.add(i - 1, f.classPath.remove(i));
            f.applyClassPath(i - 1);
        }
    }

    static void moveDown(ClassSourceFrame f, ActionEvent e) {
        int i = f.classPathList.getSelectedIndex();
        // Nothing happens on the last entry or with no selection.
        if (i >= 0 && i < f.classPath.size() - 1) {
            f.classPath.add(i + 1, f.classPath.remove(i));
            f.applyClassPath(i + 1);
        }
    }

    static void delete(ClassSourceFrame f, ActionEvent e) {
        // A selected source class wins: only it is deleted, even when a class path entry is
        // selected too.
        TypeSetting selected = (TypeSetting) f.list.getSelectedValue();
        int i = f.classPathList.getSelectedIndex();
        if (selected != null) {
            f.app.project.removeEntry(selected);
            f.refresh();
        } else if (i >= 0) {
            f.classPath.remove(i);
            f.applyClassPath(-1);
        }
    }

    static void copy(ClassSourceFrame f, ActionEvent e) {
        ClassListDialog dialog = new ClassListDialog(f);
        // Modal, so setVisible returns only after the dialog closes, and items then holds the
        // choice.
        dialog.setModal(true);
        dialog.pack();
        dialog.setLocationRelativeTo(f);
        dialog.setVisible(true);
        for (Iterator it = dialog.items.iterator(); it.hasNext();) {
            f.app.project.addEntry((String) it.next(), false);
        }
        f.refresh();
    }

    static void paste(ClassSourceFrame f, ActionEvent e) {
        ClassSelectionDialog dialog = new ClassSelectionDialog(f, true);
        try {
            // The tree is scanned before it is shown; a failed scan reports code 1005 and opens
            // nothing.
            dialog.scanEntries();
        } catch (Exception ex) {
            showError(f, 1005, ex);
            return;
        }
        dialog.setVisible(true);
        for (Enumeration en = dialog.loadedNames.elements(); en.hasMoreElements();) {
            f.app.project.addEntry((String) en.nextElement(), false);
        }
        f.refresh();
    }

    static void edit(ClassSourceFrame f, ActionEvent e) {
        TypeSetting selected = (TypeSetting) f.list.getSelectedValue();
        // Without a selected class, edit does nothing.
        if (selected == null) {
            return;
        }
        ValueEditDialog dialog = new ValueEditDialog(f, selected.isRequired(), selected.getName());
        dialog.setModal(true);
        dialog.pack();
        dialog.setLocationRelativeTo(f);
        dialog.setVisible(true);
        selected.setRequired(dialog.isSelected());
        f.refresh();
    }

    static void refresh(ClassSourceFrame f, ActionEvent e) {
        // Throwable is caught so that errors from restoring the entries or building the tree are
        // reported as code 1005 instead of escaping the event handler.
        try {
            f.app.project.restoreEntries();
            ConfigTreeDialog dialog = new ConfigTreeDialog(f, f.app.project);
            dialog.setModal(true);
            dialog.pack();
            dialog.setLocationRelativeTo(f);
            dialog.setVisible(true);
        } catch (Throwable ex) {
            showError(f, 1005, new Exception(ex));
        }
    }

    static void apply(ClassSourceFrame f, ActionEvent e) {
        try {
            // A refused project is reported and nothing is built.
            SettingsValidator.validateSettings(f.app.project);
        } catch (ErrorInfo ex) {
            f.app.reportMessage(ex);
            return;
        }
        // Output is cleared before the build thread starts, so none of its text is wiped.
        f.outputArea.setText("");
        new AssemblyBuildThread(f.app, true, false).start();
    }

    static void export(ClassSourceFrame f, ActionEvent e) {
        File file = chooseFile(f, true, JFileChooser.FILES_ONLY);
        if (file != null) {
            // The file is set before apply runs, so the build writes the XML there; it stays set
            // if the project is refused.
            f.app.outputFile = file.getPath();
            apply(f, e);
        }
    }
}
