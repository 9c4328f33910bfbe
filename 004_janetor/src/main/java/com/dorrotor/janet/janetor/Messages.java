package com.dorrotor.janet.janetor;

import com.dorrotor.janet.configuration.ClientConfig;
import com.dorrotor.janet.configuration.ClientConfigMap;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.InstalledProductsMap;
import com.dorrotor.janet.configuration.JanetLicenseConfig;
import com.dorrotor.janet.configuration.LicenseConfig;
import com.dorrotor.janet.configuration.ServerConfig;
import com.dorrotor.janet.configuration.ServerConfigMap;
import com.dorrotor.util.tools.ErrorInfo;
import com.dorrotor.util.tools.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The main window of Janetor: a tree of the configuration's entries, the panel of the selected
 * entry, and the menus whose relays call the command methods below.
 */
public class Messages extends JFrame implements TreeSelectionListener {
    /**
     * All three names hold the same bundle, copied once when this class initializes; a later
     * reassignment of JanetorApp.resources is not seen here.
     */
    public static ResourceBundle bundle = JanetorApp.resources;
    public static ResourceBundle messages = JanetorApp.resources;
    public static ResourceBundle resources = JanetorApp.resources;

    /**
     * Codes shown in the error dialog: read failures use ERROR_READ and write failures use
     * ERROR_WRITE, and the title ends with the code.
     */
    private static final int ERROR_READ = 1000;
    private static final int ERROR_WRITE = 1001;

    private CommonConfig config = new CommonConfig();
    private String fileName = null;
    private DataDirectoryHolder directory = new DataDirectoryHolder();

    private DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    private DefaultMutableTreeNode serverNode;
    private DefaultMutableTreeNode clientNode;
    private DefaultMutableTreeNode licenseNode;
    private DefaultTreeModel treeModel = new DefaultTreeModel(root);
    private JTree tree = new JTree(treeModel);
    private JPanel cardPanel = new JPanel(new BorderLayout());
    private JPopupMenu productPopup = new JPopupMenu();
    private JPopupMenu licensePopup = new JPopupMenu();
    /**
     * Next index for a new panel. buildTree restarts it at 0, and addProduct continues the count,
     * so indices stay unique until the next rebuild.
     */
    private int panelIndex = 0;

    public Messages(String[] args) {
        setTitle("Janetor");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setSize(new Dimension(640, 420));

        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        fileMenu.add(item("New", new FileNewCommandRelay(this)));
        fileMenu.add(item("Open...", new FileOpenCommandRelay(this)));
        fileMenu.add(item("Save", new FileSaveCommandRelay(this)));
        fileMenu.add(item("Save As...", new FileSaveAsCommandRelay(this)));
        fileMenu.add(item("Reload", new ReloadConfigCommandRelay(this)));
        fileMenu.addSeparator();
        fileMenu.add(item("Exit", new FileExitCommandRelay(this)));
        JMenu productMenu = new JMenu("Product");
        productMenu.add(item("Add product...", new AddProductCommandRelay(this)));
        productMenu.add(item("Remove product", new RemoveProductCommandRelay(this)));
        productMenu.addSeparator();
        productMenu.add(item("Import license...", new ImportLicenseCommandRelay(this)));
        productMenu.add(item("Import snippet...", new ImportSnippetCommandRelay(this)));
        JMenu helpMenu = new JMenu("Help");
        helpMenu.add(item("Contents", new HelpContentsCommandRelay(this)));
        helpMenu.add(item("About", new HelpAboutCommandRelay(this)));
        menuBar.add(fileMenu);
        menuBar.add(productMenu);
        menuBar.add(helpMenu);
        setJMenuBar(menuBar);

        productPopup.add(item("Add product...", new AddProductCommandRelay(this)));
        productPopup.add(item("Remove product", new RemoveProductCommandRelay(this)));
        licensePopup.add(item("Import license...", new ImportLicenseCommandRelay(this)));
        licensePopup.add(item("Import snippet...", new ImportSnippetCommandRelay(this)));
        licensePopup.add(item("Remove product", new RemoveProductCommandRelay(this)));

        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.addTreeSelectionListener(this);
        tree.addMouseListener(new TreePopupHandler(tree));
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), cardPanel);
        split.setDividerLocation(200);
        getContentPane().add(split, BorderLayout.CENTER);

        // Only the first argument is used. A successful open builds the tree itself and sets
        // fileName.
        if (args != null && args.length > 0) {
            open(args[0]);
        }
        if (fileName == null) {
            // no file, or one that could not be read: the empty configuration's tree
            buildTree();
        }
    }

    private JMenuItem item(String text, ActionListener relay) {
        JMenuItem menuItem = new JMenuItem(text);
        // Items are named by their label so they can be found by name; popup items are separate
        // instances with their own relays.
        menuItem.setName(text);
        menuItem.addActionListener(relay);
        return menuItem;
    }

    /*
     *   Builds one node per entry of the configuration and loads its panel.
     */
    private void buildTree() {
        root.removeAllChildren();
        // Kept null while panels load, so setWebServerConfig skips the push until the Servers node
        // is assigned, after its children are added.
        serverNode = null;
        panelIndex = 0;
        addNode(root, new NotePanel(panelIndex++, "Janetor", "", null, this));
        addNode(root, new MultiTabConfigPanel(panelIndex++, "General", this));
        addNode(root, new SingleTabConfigPanel(panelIndex++, "TCP server", this));
        addNode(root, new WebServerConfigPanel(panelIndex++, "Web server", this));
        addNode(root, new EditorPanel(panelIndex++, "WAR", this));
        DefaultMutableTreeNode servers = addNode(root, new NotePanel(panelIndex++, "Servers", "", productPopup, this));
        ServerConfigMap serverMap = config.getServerConfigMap();
        // Entries appear in name order, and a missing map adds no children.
        for (String name : sorted(serverMap == null ? null : serverMap.getChildNames())) {
            addNode(servers, new ProductTabsPanel(panelIndex++, name, productPopup, this));
        }
        serverNode = servers;
        clientNode = addNode(root, new NotePanel(panelIndex++, "Clients", "", productPopup, this));
        ClientConfigMap clients = config.getClientConfigMap();
        for (String name : sorted(clients == null ? null : clients.getChildNames())) {
            addNode(clientNode, new ActivationPanel(panelIndex++, name, productPopup, this));
        }
        licenseNode = addNode(root, new NotePanel(panelIndex++, "Licenses", "", licensePopup, this));
        InstalledProductsMap products = getInstalledProductsMap();
        for (String name : sorted(products == null ? null : products.getProductNames())) {
            // products is never null inside the loop, because a null map yields an empty name
            // list.
            addNode(licenseNode, new LicensePanel(panelIndex++, name, products.getInstalledProducts(name), licensePopup, this));
        }
        // Nodes were added to root directly without model events, so the tree must be told that
        // its whole structure changed.
        treeModel.reload();
        // getRowCount grows as rows open, so this loop also reaches rows that appear under nodes
        // expanded earlier.
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
        // The root is hidden, so row 0 is the Janetor note, and selecting it shows its panel.
        tree.setSelectionRow(0);
    }

    /**
     * Sorts the given array in place and returns it; null gives an empty array.
     */
    private static String[] sorted(String[] names) {
        if (names == null) {
            return new String[0];
        }
        Arrays.sort(names);
        return names;
    }

    private DefaultMutableTreeNode addNode(DefaultMutableTreeNode parent, ConfigPanelBase panel) {
        // The panel reads from the current config, so config must be replaced before any rebuild.
        panel.load(config);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(panel);
        parent.add(node);
        return node;
    }

    private InstalledProductsMap getInstalledProductsMap() {
        LicenseConfig licenseConfig = config.getLicenseConfig();
        JanetLicenseConfig janetConfig = licenseConfig == null ? null : licenseConfig.getJanetLicenseConfig();
        return janetConfig == null ? null : janetConfig.getInstalledProductsMap();
    }

    public void valueChanged(TreeSelectionEvent e) {
        // Only the selected panel is shown. revalidate and repaint are needed after changing the
        // children of a visible container.
        cardPanel.removeAll();
        ConfigPanelBase panel = getSelectedPanel();
        if (panel != null && panel.getComponent() != null) {
            cardPanel.add(panel.getComponent(), BorderLayout.CENTER);
        }
        cardPanel.revalidate();
        cardPanel.repaint();
    }

    private ConfigPanelBase getSelectedPanel() {
        TreePath path = tree.getSelectionPath();
        if (path == null) {
            return null;
        }
        // Every node's user object is a ConfigPanelBase; the hidden root holds null, which gives
        // null here.
        return (ConfigPanelBase) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
    }

    /*
     *   Reads the file into a fresh configuration and shows it.
     */
    void open(String path) {
        // The file is read into a fresh object, so a failed read leaves the config, file name,
        // title and tree as they were.
        CommonConfig read = new CommonConfig();
        try {
            read.readFromFile(path);
        } catch (Exception e) {
            setChanged(new ErrorInfo(ERROR_READ, path, e), true);
            return;
        }
        config = read;
        fileName = path;
        // The absolute form gives a parent even for a bare name such as "janet.xml", so the
        // chooser starts in that folder.
        directory.setDirectory(new File(path).getAbsoluteFile().getParentFile());
        setTitle("Janetor - " + path);
        buildTree();
    }

    private String chooseFile(boolean save, String baseName) {
        JFileChooser chooser = new JFileChooser(directory.getDirectory());
        // With no base name the filter is described as "*.xml".
        chooser.setFileFilter(new ExtensionFileFilter(baseName, "xml", baseName == null ? "*.xml" : baseName + ".xml"));
        int result = save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
        if (result != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
            return null;
        }
        // The folder is remembered only when the dialog is approved.
        directory.setDirectory(chooser.getCurrentDirectory());
        return chooser.getSelectedFile().getPath();
    }

    public void fileNew(ActionEvent e) {
        config = new CommonConfig();
        fileName = null;
        setTitle("Janetor");
        buildTree();
    }

    public void fileOpen(ActionEvent e) {
        String path = chooseFile(false, "janet");
        if (path != null) {
            open(path);
        }
    }

    public void fileSave(ActionEvent e) {
        // With no file name yet, Save behaves as Save As.
        if (fileName == null) {
            fileSaveAs(e);
            return;
        }
        // Edits live in the panels until now. Only panels that report a change are copied into
        // config before writing.
        saveChangedPanels(root);
        try {
            config.writeToFile(fileName);
        } catch (Exception ex) {
            setChanged(new ErrorInfo(ERROR_WRITE, fileName, ex), true);
        }
    }

    /**
     * Walks depth-first, parent before children, and expects every node to hold a ConfigPanelBase.
     */
    private void saveChangedPanels(DefaultMutableTreeNode parent) {
        for (Enumeration nodes = parent.children(); nodes.hasMoreElements();) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            ConfigPanelBase panel = (ConfigPanelBase) node.getUserObject();
            if (panel.isChanged()) {
                panel.save(config);
            }
            saveChangedPanels(node);
        }
    }

    public void fileSaveAs(ActionEvent e) {
        String path = chooseFile(true, null);
        if (path != null) {
            // The name and title change before the write, so they stay set even if the write
            // fails. Cancelling changes nothing.
            fileName = path;
            setTitle("Janetor - " + path);
            fileSave(e);
        }
    }

    /**
     * Rereads from disk and rebuilds every panel, dropping unsaved edits. Does nothing when no
     * file has been named.
     */
    public void reloadConfig(ActionEvent e) {
        if (fileName != null) {
            open(fileName);
        }
    }

    public void fileExit(ActionEvent e) {
        dispose();
        System.exit(0);
    }

    /*
     *   Adds a server entry, or a client entry when a client node is selected.
     */
    public void addProduct(ActionEvent e) {
        IdentifierDialog dialog = new IdentifierDialog(this);
        dialog.setModal(true);
        dialog.setLocationRelativeTo(this);
        // The dialog is modal, so this call blocks until it closes; a null name means it was
        // cancelled.
        dialog.setVisible(true);
        String name = dialog.getResultName();
        if (name == null) {
            return;
        }
        TreePath path = tree.getSelectionPath();
        // Component 1 is the top-level node under the hidden root. The Clients node or any client
        // entry adds a client, and any other selection, or none, adds a server.
        boolean client = path != null && path.getPathCount() > 1 && path.getPathComponent(1) == clientNode;
        ConfigPanelBase panel;
        if (client) {
            config.setClientConfig(name, new ClientConfig());
            panel = new ActivationPanel(panelIndex++, name, productPopup, this);
        } else {
            config.setServerConfig(name, new ServerConfig());
            panel = new ProductTabsPanel(panelIndex++, name, productPopup, this);
        }
        DefaultMutableTreeNode node = addNode(client ? clientNode : serverNode, panel);
        treeModel.reload();
        tree.setSelectionPath(new TreePath(node.getPath()));
    }

    public void removeProduct(ActionEvent e) {
        TreePath path = tree.getSelectionPath();
        // Only entries are removed: the path is root, group, entry, so group nodes (count 2) are
        // ignored.
        if (path == null || path.getPathCount() < 3) {
            return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        ConfigPanelBase panel = (ConfigPanelBase) node.getUserObject();
        if (panel instanceof ProductTabsPanel) {
            // The panel's toString is taken as the entry name.
            config.getServerConfigMap().removeChild(panel.toString());
        } else if (panel instanceof ActivationPanel) {
            config.getClientConfigMap().removeChild(panel.toString());
        } else if (!LicenseUtils.removeInstalledProduct(config, panel.toString())) {
            return;
        }
        treeModel.removeNodeFromParent(node);
    }

    public void importLicense(ActionEvent e) {
        String path = chooseFile(false, null);
        if (path == null) {
            return;
        }
        // buildTree recreates every panel from config, so pending edits are saved first or they
        // would be lost.
        saveChangedPanels(root);
        try {
            LicenseUtils.loadLicenseFile(config, path);
        } catch (ErrorInfo info) {
            setChanged(info, true);
        }
        // Rebuilt even after an error, showing whatever config now holds.
        buildTree();
    }

    public void importSnippet(ActionEvent e) {
        String path = chooseFile(false, null);
        if (path == null) {
            return;
        }
        saveChangedPanels(root);
        try {
            LicenseUtils.importSnippet(config, path);
        } catch (ErrorInfo info) {
            setChanged(info, true);
        }
        buildTree();
    }

    /*
     *   No help files ship with the tool: the info node is shown instead.
     */
    public void helpContents(ActionEvent e) {
        tree.setSelectionRow(0);
    }

    public void helpAbout(ActionEvent e) {
        AboutDialog dialog = new AboutDialog(this);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /*
     *   Reports an error in the error dialog.
     */
    public void setChanged(ErrorInfo info, boolean show) {
        // With show false nothing happens.
        if (show) {
            new MessageDialog(info, this);
        }
    }

    /*
     *   Pushes the web server's run flag, port and servlet path to every server entry.
     */
    public void setWebServerConfig(boolean run, String port, String servletPath) {
        if (serverNode == null) {
            return;
        }
        for (Enumeration nodes = serverNode.children(); nodes.hasMoreElements();) {
            ((ProductTabsPanel) ((DefaultMutableTreeNode) nodes.nextElement()).getUserObject())
                    .setCredentials(run, port, servletPath);
        }
    }

    CommonConfig getConfig() {
        return config;
    }

    String getFileName() {
        return fileName;
    }

        JTree getTree() {
        return tree;
    }
}
