/*
 * Shows the settings of the model's secondary table as a tree of folders and leaves that the user
 * can mark. The constructor copies each setting into the nodes set, and buildTree files each copy
 * under folders taken from its name, keeping siblings in sorted order. initComponents then lays
 * out the tree, an options check box and OK/Cancel buttons, and each of their listeners is given
 * this dialog. Texts come from GenNetApp.resources under keys passed through decode. The static
 * accessors let other package classes reach the dialog's private state.
 */
package com.dorrotor.janet.gennet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreeSelectionModel;

class ConfigTreeDialog extends JDialog {
   /**
    * These values match the selection states of the nodes: a leaf reports 0 or 1, and
    * computeSelectionState gives 2 for a folder whose children differ.
    */
   public static final int MODE_NONE = 0;
   public static final int MODE_ONE = 1;
   public static final int MODE_TWO = 2;
   
   private SettingDirectory store;
   private ConfigHolder model;
   /**
    * Holds the copies made in the constructor, not the store's own settings, so toggling a leaf
    * changes only the copy's hidden flag.
    */
   private Set nodes;
   private TreeNodeRenderer renderer = null;
   private Border etchedBorder;
   private Border plainBorder;
   private Border treePanelBorder;
   
   private GridBagLayout treePanelLayout = new GridBagLayout();
   private GridBagLayout mainPanelLayout = new GridBagLayout();
   private GridBagLayout contentLayout = new GridBagLayout();
   private GridBagLayout optionsPanelLayout = new GridBagLayout();
   private TitledBorder optionsBorder;
   private JButton okButton = new JButton();
   private JButton cancelButton = new JButton();
   private JCheckBox optionsCheckBox = new JCheckBox();
   private JPanel buttonPanel = new JPanel();
   private JPanel optionsPanel = new JPanel();
   private JPanel centerPanel = new JPanel();
   private JPanel treePanel = new JPanel();
   private JScrollPane treeScrollPane = new JScrollPane();
   /**
    * Replaced by a new JTree in buildTree, so initComponents must run afterwards to place the
    * built tree rather than this empty one.
    */
   private JTree tree = new JTree();
   
   public ConfigTreeDialog(JFrame parent, ConfigHolder model) throws Exception {
      super(parent);
      this.model = model;
      store = this.model.getSecondaryTable();
      nodes = new HashSet();
      Enumeration keys = store.getKeys();
      while (keys.hasMoreElements()) {
         String key = (String) keys.nextElement();
         TypeSetting setting = store.getSetting(key);
         // The copy keeps only name, required and hidden, which is what the tree nodes read and
         // write.
         nodes.add(new TypeSetting(setting.getName(), setting.isRequired(), setting.isHidden()));
      }
      // buildTree must precede initComponents, because initComponents adds whatever the tree field
      // holds at that moment to the scroll pane.
      buildTree();
      setTitle(GenNetApp.resources.getString(decode("")));
      initComponents();
      // With the root hidden, row 0 is the first visible child; changing the selection here fires
      // the TreeSelectionHandler added in buildTree.
      tree.setSelectionRow(0);
   }
   
   private void initComponents() throws Exception {
   	this.etchedBorder = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
   	this.optionsBorder = new TitledBorder(this.etchedBorder, "");
   	this.plainBorder = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
   	this.treePanelBorder = BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), GenNetApp.resources.getString(decode(""))), BorderFactory.createEmptyBorder(0, 5, 5, 5));
      okButton.setPreferredSize(new Dimension(80, 25));
      okButton.setText(GenNetApp.resources.getString(decode("")));
      // The mnemonic is the first character of the resource text, so an empty resource string
      // would throw StringIndexOutOfBoundsException.
      okButton.setMnemonic(GenNetApp.resources.getString(decode("")).charAt(0));
      okButton.addActionListener(new OkActionListener(this));
      cancelButton.setPreferredSize(new Dimension(80, 25));
      cancelButton.setText(GenNetApp.resources.getString(decode("")));
      cancelButton.setMnemonic(GenNetApp.resources.getString(decode("")).charAt(0));
      cancelButton.addActionListener(new CancelActionListener(this));
      treePanel.setLayout(treePanelLayout);
      treePanel.setBorder(treePanelBorder);
      treePanel.setPreferredSize(new Dimension(300, 300));
      centerPanel.setLayout(mainPanelLayout);
      optionsCheckBox.setText(GenNetApp.resources.getString(decode("")));
      optionsCheckBox.setMnemonic(GenNetApp.resources.getString(decode("")).charAt(0));
      optionsCheckBox.addActionListener(new SelectionRefreshListener(this));
      optionsPanel.setLayout(optionsPanelLayout);
      optionsPanel.setBorder(optionsBorder);
      this.getContentPane().setLayout(contentLayout);
      // Only the tree row has a vertical weight of 1.0 in the center panel, so resizing the dialog
      // grows the tree while the options and button rows keep their height.
      this.getContentPane().add(centerPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      centerPanel.add(treePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
      treePanel.add(treeScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      centerPanel.add(optionsPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      optionsPanel.add(optionsCheckBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
      treeScrollPane.getViewport().add(tree, null);
      // Placed in row 3, leaving row 2 empty; OK sits right of Cancel with a 10-pixel gap.
      centerPanel.add(buttonPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      buttonPanel.setLayout(new GridBagLayout());
      buttonPanel.add(cancelButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      buttonPanel.add(okButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
   }
   
   private void buildTree() {
      // The root's label is never shown because setRootVisible(false) follows.
      NamedTreeNode root = new NamedTreeNode("");
      Iterator nodei = nodes.iterator();
      while (nodei.hasNext()) {
         addItemToTree(root, (TypeSetting) nodei.next());
      }
      tree = new JTree(root);
      tree.setRootVisible(false);
      tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      renderer = new TreeNodeRenderer();
      tree.setCellRenderer(renderer);
      tree.setToolTipText(GenNetApp.resources.getString(decode("")));
      // getRowCount is read again on each pass and grows as rows open, so the newly shown child
      // rows are also expanded and every level ends up open.
      for (int i = 0; i < tree.getRowCount(); i++) {
         tree.expandRow(i);
      }
      tree.addTreeSelectionListener(new TreeSelectionHandler(this));
   }
   
   private void addItemToTree(SelectableTreeNode root, TypeSetting item) {
      SelectableTreeNode current = root;
      String simpleToken = null;
      // Splits the full name on the delimiter characters from decode; each token except the last
      // becomes a folder, and a name with no tokens adds nothing.
      StringTokenizer tokens = new StringTokenizer(item.getName(), decode(""));
      while (tokens.hasMoreTokens()) {
         simpleToken = tokens.nextToken();
         // two leading name parts get no folder of their own below the root
         if (current == root && (simpleToken.equals(decode("")) || simpleToken.equals(decode("")))) {
            continue;
         }
         // The last token creates the leaf itself, which holds the whole TypeSetting and shows its
         // simple name.
         current = tokens.hasMoreTokens() ? findOrCreateFolder(current, simpleToken) : findOrCreateLeaf(current, item);
      }
   }
   
   /**
    * Scans the children in order and returns the first one whose matchesFolder accepts the name.
    * Otherwise it inserts a new NamedTreeNode where the scan stopped, so a second item with the
    * same path reuses the same folder.
    */
   private SelectableTreeNode findOrCreateFolder(SelectableTreeNode parent, String simpleName) {
      int index = 0;
      SelectableTreeNode child = null;
      boolean folderFound = false;
      while (index < parent.getChildCount()) {
      	child = (SelectableTreeNode) parent.getChildAt(index);
      	if (child.matchesFolder(simpleName)) {
      		folderFound = true;
      		break;
      	}
      	// Stops at the first child that reports the new folder belongs before it; leaf children
      	// return -1 here and are always passed over.
      	if (child.indexOfFolder(simpleName) > 0) {
      		break;
      	}
      	index++;
      }
      if (!folderFound) {
      	child = new NamedTreeNode(simpleName);
      	parent.insert(child, index);
      }
      return child;
   }
   
   /**
    * Inserts the item in sorted order. For example, with leaves Alpha and Gamma,
    * Alpha.compareTo(Beta) is negative so index becomes 1, and Gamma.compareTo(Beta) is positive
    * so the scan breaks and Beta goes in at 1. A leaf with the same full name is reused.
    */
   private SelectableTreeNode findOrCreateLeaf(SelectableTreeNode parent, TypeSetting item) {
      int index = 0;
      SelectableTreeNode child = null;
      boolean itemFound = false;
      while (index < parent.getChildCount()) {
         child = (SelectableTreeNode) parent.getChildAt(index);
         if (child.matchesItem(item)) {
            itemFound = true;
            break;
         }
         if (child.compareItem(item) > 0) {
         	break;
         }
         index++;
      }
      if (!itemFound) {
         child = new SelectableLeafNode(item);
         parent.insert(child, index);
      }
      return child;
   }
   
   /**
    * Get the property store stored behind this tree
    * @return the property store
    */
   static SettingDirectory getStore(ConfigTreeDialog d) {
      return d.store;
   }
   
   /**
    * Returns the live set, so changes made by callers are seen by this dialog's tree nodes.
    */
   static Set getNodes(ConfigTreeDialog d) {
      return d.nodes;
   }
   
   /**
    * Returns the tree built in buildTree, not the one created by the field initializer.
    */
   static JTree getTree(ConfigTreeDialog d) {
   	return d.tree;
   }
   
   static JCheckBox getOptionsCheckBox(ConfigTreeDialog d) {
   	return d.optionsCheckBox;
   }
   
   static JPanel getButtonPanel(ConfigTreeDialog d) {
   	return d.buttonPanel;
   }
   
   static JPanel getCenterPanel(ConfigTreeDialog d) {
   	return d.centerPanel;
   }
   
   static TitledBorder getOptionsBorder(ConfigTreeDialog d) {
   	return d.optionsBorder;
   }
   
   static JPanel getOptionsPanel(ConfigTreeDialog d) {
   	return d.optionsPanel;
   }
   
   /**
    * Restores a string kept in masked form by XOR with a repeating key.
    */
   private static String decode(String s) {
      char[] chars = s.toCharArray();
      int length = chars.length;
      int i = 0;
      while (i < length) {
         int key;
         // The key repeats every five characters; for example, the character at index 7 uses 7 % 5
         // = 2 and so is XORed with 31.
         switch (i % 5) {
            case 0:
               key = 23;
               break;
            case 1:
               key = 63;
               break;
            case 2:
               key = 31;
               break;
            case 3:
               key = 18;
               break;
            default:
               key = 4;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
         i++;
      }
      return new String(chars);
   }
}
