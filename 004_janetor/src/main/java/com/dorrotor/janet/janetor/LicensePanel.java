/*
 * Read-only license view for one product: a single tab of caption and value rows that load fills
 * from the license section of a CommonConfig. load walks from the LicenseConfig through the
 * JanetLicenseConfig and InstalledProductsMap to the entry keyed by this panel's toString(), runs
 * LicenseChecker on it and writes the product, licensee, key, status and expiry into the value
 * labels. save walks the same chain and writes the LicenseConfig back only when one is present.
 * Both methods read ConfigPanelBase.sharedFlag, which changes how the chain and the status text
 * are handled, and both end by clearing the changed flag.
 */
package com.dorrotor.janet.janetor;

import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.InstalledProductsConfig;
import com.dorrotor.janet.configuration.InstalledProductsMap;
import com.dorrotor.janet.configuration.JanetLicenseConfig;
import com.dorrotor.janet.configuration.LicenseConfig;
import com.dorrotor.janetlicense.LicenseCheckResult;
import com.dorrotor.janetlicense.LicenseChecker;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;

public class LicensePanel extends ConfigPanelBase {
    JLabel productLabel = new JLabel();
    JLabel licenseeLabel = new JLabel();
    JLabel titleLabel = new JLabel();
    JLabel keyLabel = new JLabel();
    JLabel expiryLabel = new JLabel();
    JLabel productValue = new JLabel();
    JLabel licenseeValue = new JLabel();
    JLabel licenseKeyValue = new JLabel();
    JLabel statusValue = new JLabel();
    JLabel dateValue = new JLabel();
    JPanel tabHolderPanel = new JPanel();
    JPanel contentPanel = new JPanel();
    JPanel labelsPanel = new JPanel();
    JPanel valuesPanel = new JPanel();
    JPanel footerPanel = new JPanel();

    JTabbedPane tabbedPane = new JTabbedPane();

    Border contentBorder;
    GridBagLayout rootLayout = new GridBagLayout();
    GridBagLayout contentLayout = new GridBagLayout();
    GridBagLayout valuesLayout = new GridBagLayout();
    GridBagLayout labelsLayout = new GridBagLayout();

    /**
     * The InstalledProductsConfig argument is not stored, so product data comes only from the
     * config passed to load. An exception in initComponents is printed, and construction still
     * sets component to the tabbed pane.
     */
    public LicensePanel(int config, String config2, InstalledProductsConfig installedProductsConfig, JPopupMenu popupMenu, Messages msgs) {
        super(config, config2, popupMenu, msgs);
        try {
            this.initComponents();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.component = tabbedPane;
    }

    /**
     * Builds two side-by-side grids: labelsPanel holds the captions and valuesPanel the value
     * labels, each in rows 0 to 4 with an 8-pixel top inset. Row n of one lines up with row n of
     * the other only while both keep the same insets.
     */
    private void initComponents() throws Exception {

        // A 5-pixel empty border on every side keeps the rows away from the edge of the tab.
        contentBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);

        labelsPanel.setLayout(labelsLayout);
        valuesPanel.setLayout(valuesLayout);
        contentPanel.setLayout(contentLayout);

        productLabel.setText(Messages.bundle.getString(decodeString("")));
        // Ties each caption to its value label for accessibility tools; only the product and
        // licensee captions are tied this way.
        productLabel.setLabelFor(productValue);
        licenseeLabel.setText(Messages.bundle.getString(decodeString("")));
        licenseeLabel.setLabelFor(licenseeValue);
        titleLabel.setText(Messages.bundle.getString(decodeString("")));
        keyLabel.setText(Messages.bundle.getString(decodeString("")));
        expiryLabel.setText(Messages.bundle.getString(decodeString("")));
        productValue.setToolTipText(Messages.bundle.getString(decodeString("")));
        licenseeValue.setToolTipText(Messages.bundle.getString(decodeString("")));
        licenseKeyValue.setToolTipText(Messages.bundle.getString(decodeString("")));
        statusValue.setToolTipText(Messages.bundle.getString(decodeString("")));
        dateValue.setToolTipText(Messages.bundle.getString(decodeString("")));

        this.tabHolderPanel.setMinimumSize(new Dimension(320, 290));
        this.tabHolderPanel.setPreferredSize(new Dimension(320, 290));

        contentPanel.setBorder(contentBorder);
        contentPanel.setMinimumSize(new Dimension(320, 290));
        contentPanel.setPreferredSize(new Dimension(320, 290));
        this.tabbedPane.setMinimumSize(new Dimension(320, 290));
        this.tabbedPane.setPreferredSize(new Dimension(320, 290));

        // The only tab; its title is the decoded string itself, not a bundle lookup as used for
        // the captions.
        tabbedPane.add(contentPanel, decodeString(""));

        tabHolderPanel.add(tabbedPane, null);

        labelsPanel.add(productLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8, 0, 0, 0), 0, 0));
        labelsPanel.add(licenseeLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8, 0, 0, 0), 0, 0));
        labelsPanel.add(titleLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8, 0, 0, 0), 0, 0));
        labelsPanel.add(keyLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8, 0, 0, 0), 0, 0));
        labelsPanel.add(expiryLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8, 0, 0, 0), 0, 0));

        // Value cells get weightx 1.0 and horizontal fill so they take up any extra width, while
        // the captions keep their natural size.
        valuesPanel.add(productValue, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(8, 0, 0, 0), 0, 0));
        valuesPanel.add(licenseeValue, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(8, 0, 0, 0), 0, 0));
        valuesPanel.add(licenseKeyValue, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(8, 0, 0, 0), 0, 0));
        valuesPanel.add(statusValue, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(8, 0, 0, 0), 0, 0));
        valuesPanel.add(dateValue, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(8, 0, 0, 0), 0, 0));

        // The caption column sits at grid cell (0,0), and its 10-pixel right inset forms the gap
        // before the value column at (1,0).
        contentPanel.add(labelsPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
        contentPanel.add(valuesPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // The empty footer spans both columns with weight 1.0 in each direction, so it takes all
        // leftover space and keeps the rows packed at the top.
        contentPanel.add(footerPanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0
                , GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    public void load(CommonConfig config) {
        boolean flag = ConfigPanelBase.sharedFlag;
        InstalledProductsConfig installedProductsConfig = null;
        JanetLicenseConfig janetLicenseConfig = null;
        InstalledProductsMap installedProductsMap = null;
        LicenseConfig licenseConfig = config.getLicenseConfig();
        // With sharedFlag false this is a plain null check; with it true the expression evaluates
        // to flag itself, so the step runs without a null check. The same pattern guards the next
        // two steps.
        if (!flag ? licenseConfig != null : flag) {
            janetLicenseConfig = licenseConfig.getJanetLicenseConfig();
        }
        if (!flag ? janetLicenseConfig != null : flag) {
            installedProductsMap = janetLicenseConfig.getInstalledProductsMap();
        }
        if (!flag ? installedProductsMap != null : flag) {
            installedProductsConfig = installedProductsMap.getInstalledProducts(toString());
        }

        // If this product has no entry, none of the value labels are touched and they keep
        // whatever they showed before.
        if (installedProductsConfig != null) {
            // The check takes the product name, the licensee and the stored license; its result
            // supplies the key, the expiry time and, when valid, the days left and the unit.
            LicenseCheckResult result = new LicenseChecker()
                    .check(toString(), licenseConfig.getLicensee(), installedProductsConfig.getLicense());
            // Status text stays blank when the license is invalid or when sharedFlag is set.
            if (!flag) {
                if (!result.isValid()) {
                    statusValue.setText("");
                } else {
                    // The count shown is daysLeft plus one, so a result with daysLeft 0 shows 1
                    // and one with 29 shows 30.
                    statusValue.setText(Messages.bundle.getString(decodeString("")) + " " + (result.daysLeft + 1) + " "
                            + Messages.bundle.getString(decodeString("")) + " " + result.unit);
                }
            } else {
                statusValue.setText("");
            }
            productValue.setText(toString());
            licenseeValue.setText(licenseConfig.getLicensee());
            licenseKeyValue.setText(result.licenseKey);
            // expiryMillis is read as milliseconds since the epoch and formatted in the default
            // locale's default date style.
            dateValue.setText(DateFormat.getDateInstance().format(new Date(result.expiryMillis)));

        }
        // Runs whether or not an entry was found, so a load always leaves the panel unchanged.
        setChanged(false);
    }

    public void save(CommonConfig config) {
        boolean flag = ConfigPanelBase.sharedFlag;
        JanetLicenseConfig janetLicenseConfig = null;
        InstalledProductsMap installedProductsMap = null;
        LicenseConfig licenseConfig = config.getLicenseConfig();
        if (!flag ? licenseConfig != null : flag) {
            janetLicenseConfig = licenseConfig.getJanetLicenseConfig();
        }
        if (!flag ? janetLicenseConfig != null : flag) {
            installedProductsMap = janetLicenseConfig.getInstalledProductsMap();
        }
        if (!flag ? installedProductsMap != null : flag) {
            installedProductsMap.getInstalledProducts(toString());
        }

        // The LicenseConfig read above is set back on the same config only when it exists, so a
        // config without a license section stays without one.
        if (licenseConfig != null) {
            config.setLicenseConfig(licenseConfig);
        }
        setChanged(false);
    }

    private boolean isExpired(String expiry, int daysFromNow) {
        try {
            Date date = DateFormat.getDateInstance(DateFormat.LONG).parse(expiry);
            Date now = new Date();
            long time = (now.getTime() - date.getTime()) / 1000;
            long limit = daysFromNow * 24 * 60 * 60;

            int result = time < limit ? -1 : time == limit ? 0 : 1;
            boolean flag = ConfigPanelBase.sharedFlag;
            if (flag) {
                return (result & 1) != 0;
            }
            if (result <= 0)
                return false;
            else
                return true;
        } catch (ParseException e) {
            return true;
        }
    }

    /**
     * Uses the same position-keyed XOR as the other panels' decoders, with its own keys: index 3
     * uses 107, and index 9 uses 41 because 9 % 5 = 4 falls to the default branch.
     */
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = 0;
        // XOR every character with a five-value repeating key
        while (index < length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars);
    }

}
