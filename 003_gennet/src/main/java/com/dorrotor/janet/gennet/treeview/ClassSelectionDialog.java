/*
 * Shows the Java classes found on the owning frame's class path entries as a package tree and lets
 * the user load the selected classes or whole packages. The constructor builds the tree, label and
 * OK/Cancel buttons; scanEntries must then run to collect names into classNames and build the
 * tree, with nodeMap holding each package node once. Selection changes switch the OK button on or
 * off, and OK passes each selected class or package to ClassLoaderHolder, records each class that
 * loads in loadedNames, and closes the dialog.
 */
package com.dorrotor.janet.gennet.treeview;

import com.dorrotor.janet.gennet.ClassLoaderHolder;
import com.dorrotor.janet.gennet.ClassSourceFrame;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ClassSelectionDialog
    extends JDialog
    implements TreeSelectionListener,
               ActionListener {
  private static final String emptyText = "";
  private static final String emptyPrefix = "";

  /**
   * The owner Frame is cast here, so passing any Frame other than a ClassSourceFrame throws
   * ClassCastException; scanEntries reads its class path entries.
   */
  private ClassSourceFrame owner = null;
  /**
   * Fully qualified names collected by scanning, seeded with three entries in the constructor;
   * contains() checks keep duplicates out, and loadPackage searches this list.
   */
  private Vector classNames = new Vector();
  private JTree tree;
  private DefaultTreeModel treeModel;
  private DefaultMutableTreeNode rootNode;
  /**
   * Maps a package prefix to its tree node so each package node is created once; it stays null
   * until scanEntries runs, which addToTree relies on.
   */
  private Hashtable nodeMap;

  /**
   * Names that loaded without error; loadClass checks it so a class is not loaded twice.
   */
  public Vector loadedNames = new Vector();

  private JButton okButton = null;

  public ClassSelectionDialog(Frame owner, boolean modal) {
    super(owner, decrypt(""), modal);
    this.owner = (ClassSourceFrame) owner;

    // With an owner, the dialog takes half its width and full height, offset a quarter width in:
    // an owner at (100,50) sized 800x600 gives a dialog at (300,50) sized 400x600.
    Container content = this.owner;
    if (null != content) {
      Dimension size = owner.getSize();
      Point location = owner.getLocation();
      setLocation(location.x + size.width / 4, location.y);
      setSize(size.width / 2, size.height);

    }
    content = getContentPane();
    Container contentPane = content;
    contentPane.setLayout(new BorderLayout());

    rootNode = new DefaultMutableTreeNode(decrypt(""));
    FallbackTreeItem info = new FallbackTreeItem(decrypt(""), decrypt(""));
    // The root's item carries a null inner object, so getNodeName returns null for the root and
    // selecting only the root leaves OK disabled.
    info.setUserObject(null);
    rootNode.setUserObject(info);
    rootNode.setAllowsChildren(true);

    treeModel = new DefaultTreeModel(rootNode);
    DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
    // Discontiguous selection lets several classes and packages be picked at once; loadSelected
    // handles each selected path.
    selectionModel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

    tree = new JTree(treeModel);
    tree.setShowsRootHandles(true);
    tree.setSelectionModel(selectionModel);
    tree.setRootVisible(true);
    tree.setEditable(false);

    TreeNodeCellRenderer renderer = new TreeNodeCellRenderer();
    tree.setCellRenderer(renderer);
    tree.addTreeSelectionListener(this);
    tree.setExpandsSelectedPaths(true);

    // The renderer sets per-node tooltips, which only appear once the tree is registered with the
    // shared ToolTipManager.
    ToolTipManager.sharedInstance().registerComponent(tree);

    JScrollPane scrollPane = new JScrollPane(tree);

    JLabel label = new JLabel(decrypt(""));
    contentPane.add(label, decrypt(""));
    contentPane.add(scrollPane, decrypt(""));

    // buttons
    JPanel buttons = new JPanel();
    buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
    buttons.add(Box.createHorizontalStrut(20));

    okButton = DialogSupport.addButton(decrypt(""), decrypt(""), buttons, this);

    buttons.add(Box.createHorizontalGlue());
    DialogSupport.addButton(decrypt(""), decrypt(""), buttons, this);
    buttons.add(Box.createHorizontalStrut(20));

    contentPane.add(buttons, decrypt(""));
    // setting button state for uninitialized tree

    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    tree.addTreeSelectionListener(this);
    // OK stays disabled until valueChanged sees a selected node that carries a name.
    okButton.setEnabled(false);

    classNames.add(decrypt(""));
    classNames.add(decrypt(""));
    classNames.add(decrypt(""));
  }

  /**
   * Call after construction and before the tree is used; an IOException from opening a jar stops
   * the scan of any remaining entries and propagates.
   */
  public void scanEntries() throws Exception {

    nodeMap = new Hashtable();
    // beginning with the path, scan it recursively for class files
    Enumeration en = owner.getClassPathEntries().elements();
    while (en.hasMoreElements()) {
      String path = (String) en.nextElement();

      // loading user classes (may be classfiles or jar entries)
      if (path.endsWith(File.separator)) {
        // Directory entries are recognised by a trailing separator, which is removed so joined
        // child paths do not repeat it, e.g. "/lib/classes/" becomes "/lib/classes".
        path = path.substring(0, path.length() - 1);
        scanDirectory(path, emptyPrefix);
      }
      else {
        scanJar(path);
      }
    } // loading user classes
    // and repopulating tree
    populateTree();
  }

  /**
   * Recurses into subdirectories, extending currentPrefix with each directory name so a class
   * file's package comes from its position under the class path root.
   */
  private void scanDirectory(String path, String currentPrefix) {
    File currentDir = new File(path);
    File[] files = currentDir.listFiles();
    for (int i = 0; i < files.length; i++) {
      if (files[i].isDirectory()) {
        String prefix = currentPrefix + files[i].getName() + "";
        scanDirectory(path + File.separator + files[i].getName(), prefix);
        continue;
      }
      if (files[i].getName().indexOf(emptyPrefix) != -1) {
        continue;
      }
      String className = null;
      if (files[i].getName().indexOf(decrypt("")) <= -1) {
        continue;
      }
      // Drops the file suffix by length before the package prefix is prepended.
      className = files[i].getName().substring(0,
          files[i].getName().length() - new String(decrypt("")).length());

      className = currentPrefix + className;
      if (classNames.contains(className)) {
        continue;
      }
      if (isValidClassName(className)) {
        classNames.add(className);
      }
    }
  }

  private void scanJar(String path) throws IOException {
    JarFile jf = new JarFile(path);
    Enumeration entries = jf.entries();
    while (entries.hasMoreElements()) {
      JarEntry je = (JarEntry) entries.nextElement();
      String name = je.getName();
      if (name.startsWith(decrypt("")) ||
          !name.endsWith(decrypt(""))) {
        continue;
      }
      if (name.indexOf("") != -1) {
        continue;
      }
      // Jar entry names use '/' on every platform, so "com/x/A" plus the suffix becomes "com.x.A"
      // after the replace and the cut below.
      name = name.replace('/', '.');
      name = name.substring(0,
          name.length() - new String(decrypt("")).length());
      if (classNames.contains(name)) {
        continue;
      }
      if (isValidClassName(name)) {
        classNames.add(name);
      }
    }
  }

  /**
   * Rejects names beginning with either of two prefixes; a null name is accepted.
   */
  private boolean isValidClassName(String name) {
    if (null == name) {
      return true;
    }

    if (name.startsWith(decrypt("")) ||
        name.startsWith(decrypt(""))) {
      return false;
    }
    return true;
  }

  /**
   * OK is enabled as soon as any selected path yields a name and disabled when none does; an empty
   * selection (null paths) returns early and leaves the button as it was.
   */
  public void valueChanged(TreeSelectionEvent e) {
    TreePath[] paths = tree.getSelectionPaths();
    if (null == paths) {
      return;
    }

    for (int i = 0; i < paths.length; i++) {
      TreePath path = paths[i];
      String name = (String) getNodeName(path);
      if (null == name) {
        continue;
      }
      okButton.setEnabled(true);
      return;
    }
    // otherwise no selected node carries a name -> disable ok
    okButton.setEnabled(false);
  }

  /**
   * Commands are compared with those given to DialogSupport.addButton, so the first branch handles
   * OK and the second Cancel.
   */
  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();
    if (decrypt("").equals(cmd)) {
      loadSelected();
      return;
    }
    if (decrypt("").equals(cmd)) {
      onCancel();
      close();
    }
  }

  /**
   * Package entries are told apart by their suffix and have their last two characters removed
   * before loadPackage; the dialog closes even if some loads failed.
   */
  private void loadSelected() {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    TreePath[] paths = tree.getSelectionPaths();
    if (null != paths) {
      for (int i = 0; i < paths.length; i++) {
        TreePath path = paths[i];
        String name = (String) getNodeName(path);
        if (null == name) {
          continue;
        }
        if (name.endsWith(decrypt(""))) {
          // package entry: load every class under it
          name = name.substring(0, name.length() - 2);
          loadPackage(name);
        }
        else {
          loadClass(name);
        }
      }
    }
    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    close();
  }

  /**
   * Any Throwable from ClassLoaderHolder.loadClass, including errors, is caught and shown in an
   * error dialog; the name is not recorded, so a later attempt tries again.
   */
  public void loadClass(String name) {
    // class already loaded?
    boolean loaded = loadedNames.contains(name);
    if (loaded) {
      return;
    }

    try {
      ClassLoaderHolder.loadClass(name);
      loadedNames.add(name);
    }

    catch (Throwable t) {
      JOptionPane.showMessageDialog(this,
                                    decrypt("") +
                                    name +
                                    decrypt("") +
                                    decrypt(""),
                                    decrypt(""), JOptionPane.ERROR_MESSAGE);
    }

  }

  /**
   * Matching is by plain startsWith, so a name matches whenever it begins with packageName's text;
   * names already in loadedNames are skipped inside loadClass.
   */
  public void loadPackage(String packageName) {
    String fullAJBPrefix = emptyText;
    Enumeration en = classNames.elements();
    while (en.hasMoreElements()) {
      String name = (String) en.nextElement();

      if (!name.startsWith(packageName)) {
        continue;
      }
      // class name is from the desired package, load it
      loadClass(name);

    }
    System.out.println(decrypt("") + packageName + "");
  }

  // OBJECT INTROSPECTION
  public Object getNodeName(TreePath path) {
    if (null == path) {
      return null;
    }
    // object introspection
    DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) path.
        getLastPathComponent();
    Object item = currentNode.getUserObject();

    if (null == currentNode) {
      // should not happen
      return null;
    }

    if (null == item || !(item instanceof FallbackTreeItem)) {
      return null;
    }

    return ( (FallbackTreeItem) item).getUserObject();
  }

  private void onCancel() {
    // cancel button
    close();
  }

  // -- some standard methods
  private void populateTree() {
    Enumeration en = classNames.elements();
    while (en.hasMoreElements()) {
      String name = (String) en.nextElement();
      addToTree(name);
    }
  }

  /**
   * Splits the name into tokens and walks every token but the last, reusing or creating a package
   * node keyed by the prefix built so far; for tokens [a,b,C] nodes are keyed by a and then a plus
   * b, and C becomes a leaf under the second.
   */
  private void addToTree(String fqClassName) {
    DefaultMutableTreeNode currentNode = rootNode;
    String[] pathTokens = StringUtils.split(emptyText, fqClassName);
    String prefix = pathTokens[0];

    for (int i = 0; i < pathTokens.length - 1; i++) {
      DefaultMutableTreeNode nextNode = (DefaultMutableTreeNode) nodeMap.get(
          prefix);
      if (null == nextNode) {
        // new node at this level
        nextNode = createNode(prefix + decrypt(""),
                              pathTokens[i], pathTokens[i],
                              currentNode);
        nodeMap.put(prefix, nextNode);
      }
      currentNode = nextNode;
      // extend the prefix
      prefix += emptyText + pathTokens[i + 1];
    }
    // the last token is now the name of the class
    createNode(fqClassName, pathTokens[pathTokens.length - 1], fqClassName,
               currentNode);
  }

  private DefaultMutableTreeNode createNode(Object userObject, String label,
                                            String shortDescription,
                                            DefaultMutableTreeNode node) {
    // Using the current child count as the index appends the new node after its existing siblings.
    int terminalChildIndex = node.getChildCount();
    return createNodeAt(userObject, label, shortDescription, node,
                        terminalChildIndex);
  }

  private DefaultMutableTreeNode createNodeAt(Object userObject,
                                              String label,
                                              String shortDescription,
                                              DefaultMutableTreeNode node,
                                              int terminalChildIndex) {
    DefaultMutableTreeNode result = new DefaultMutableTreeNode(label);
    FallbackTreeItem info = new FallbackTreeItem(label, shortDescription);
    info.setUserObject(userObject);
    result.setUserObject(info);

    // Inserting through the model fires node-inserted events so the JTree redraws; adding to the
    // parent node directly would not notify the tree.
    treeModel.insertNodeInto(result, node, terminalChildIndex);
    return result;
  }

  /**
   * Hides and then disposes the dialog to release its window resources; both Cancel and
   * loadSelected end here.
   */
  private void close() {
    setVisible(false);
    dispose();
  }

  // XOR-decodes an obfuscated string literal
  private static String decrypt(String text) {
    char[] chars = text.toCharArray();
    int length = chars.length;
    int i = 0;
    while (i < length) {
      char keyChar;
      // Each character is XORed with one of five key values chosen by index modulo 5, so index 7
      // uses the case 2 key; the length is unchanged and applying the method twice returns the
      // input.
      switch (i % 5) {
        case 0: {
          keyChar = 46;
          break;
        }
        case 1: {
          keyChar = 79;
          break;
        }
        case 2: {
          keyChar = 100;
          break;
        }
        case 3: {
          keyChar = 95;
          break;
        }
        default: {
          keyChar = 68;
          break;
        }
      }
      chars[i] = (char) (chars[i] ^ keyChar);
      i++;
    }
    return new String(chars);
  }

}
