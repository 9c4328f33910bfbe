package com.dorrotor.janet.janetor;

import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.TcpServerConfig;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/** 
 * This class provides an editor for tcp server configuration settings
 * 
 */
public class TcpServerPanel extends JPanel {

	// reference to the owning object 
	private SingleTabConfigPanel owner = null;
	
	// config name
	private String configName = null;
	
	// swing components
	private JLabel backlogLabel = new JLabel();	
	private JLabel minPoolLabel = new JLabel();
	private JLabel maxPoolLabel = new JLabel();
	private JLabel minAvailableLabel = new JLabel();
	private JLabel idleIntervalLabel = new JLabel();
	private JLabel queueInitialLabel = new JLabel();
	private JLabel queueMaxLabel = new JLabel();
	private JPanel poolPanel = new JPanel();
	private JPanel queuePanel = new JPanel();
	private JPanel backlogPanel = new JPanel();
	private JPanel backlogFieldPanel = new JPanel();
	private JPanel poolLabelPanel = new JPanel();
	private JPanel poolFieldPanel = new JPanel();
	private JPanel queueLabelPanel = new JPanel();
	private JPanel queueFieldPanel = new JPanel();
	private JPanel spacerPanel = new JPanel();
	private DefaultModelTextField backlogField = new DefaultModelTextField();
	private DefaultModelTextField minPoolField = new DefaultModelTextField();
	private DefaultModelTextField maxPoolField = new DefaultModelTextField();
	private DefaultModelTextField minAvailableField = new DefaultModelTextField();
	private DefaultModelTextField idleIntervalField = new DefaultModelTextField();
	private DefaultModelTextField queueInitialField = new DefaultModelTextField();
	private DefaultModelTextField queueMaxField = new DefaultModelTextField();
	
	
	// borders
	private Border emptyBorder;
	private Border poolBorder;
	private Border queueBorder;
	private TitledBorder poolTitle;
	private TitledBorder queueTitle;

	// grid layout manager instances
	private GridBagLayout backlogLayout = new GridBagLayout();
	private GridBagLayout backlogFieldLayout = new GridBagLayout();
	private GridBagLayout unusedLayout = new GridBagLayout();
	private GridBagLayout mainLayout = new GridBagLayout();

	// definitions for gap between text blocks and gap between fields
	private static final int LABEL_GAP = 14;
	private static final int FIELD_GAP = 9;

	/**
	 * Configurator constructor
	 * @param owner reference to parent component
	 * @param configName configuration name
	 */
	public TcpServerPanel(SingleTabConfigPanel owner, String configName) {

		// capture parent reference
		this.owner = owner;
		this.configName = configName;

		// initialize components
		try {
			initComponents();
		} catch (Exception e) {
			// report exception
			e.printStackTrace();
		}

	}

	/**
	 * Method to initialize and align components
	 * @throws Exception
	 */
	private void initComponents() throws Exception {

		// set up the empty border for alignment
		emptyBorder = BorderFactory.createEmptyBorder(0, 5, 0, 5);

		// set up the border for the thread pool box
		poolTitle =
			new TitledBorder(
				BorderFactory.createEtchedBorder(Color.white,
					new Color(148, 145, 140)), Messages.messages.getString(decode("")));

		poolBorder =
			(BorderFactory.createCompoundBorder(poolTitle, BorderFactory.createEmptyBorder(0, 5, 0, 5)));

		// set up the border for the request queue box
		queueTitle =
			new TitledBorder(
				BorderFactory.createEtchedBorder(Color.white,
					new Color(148, 145, 140)), Messages.messages.getString(decode("")));

		queueBorder = (BorderFactory.createCompoundBorder(queueTitle, BorderFactory.createEmptyBorder(0, 5, 0, 5)));

		// set up the backlog label and associate with the contained field
		backlogLabel.setText(Messages.messages.getString(decode("")));
        backlogLabel.setDisplayedMnemonic(Messages.messages.getString(decode("")).charAt(0));
		backlogLabel.setLabelFor(backlogField);

		// configure the min pool size label and associate with the contained field
		minPoolLabel.setText(Messages.messages.getString(decode("")));
		minPoolLabel.setLabelFor(minPoolField);

		// configure the max pool size label and associate with the contained field
		maxPoolLabel.setText(Messages.messages.getString(decode("")));
		maxPoolLabel.setLabelFor(maxPoolField);

		// configure the min available label and associate with the contained field
		minAvailableLabel.setText(Messages.messages.getString(decode("")));
		minAvailableLabel.setLabelFor(minAvailableField);

		// configure the idle interval label and associate with the contained field
		idleIntervalLabel.setText(Messages.messages.getString(decode("")));
		idleIntervalLabel.setLabelFor(idleIntervalField);
		
		// configure the queue initial label and associate with the contained field
		queueInitialLabel.setText(Messages.messages.getString(decode("")));
		queueInitialLabel.setLabelFor(queueInitialField);
		
		// configure the queue max label and associate with the contained field
		queueMaxLabel.setText(Messages.messages.getString(decode("")));
		queueMaxLabel.setLabelFor(queueMaxField);

        // configure the backlog textField
        backlogField.setFocusAccelerator(Messages.messages.getString(decode("")).charAt(0));
		backlogField.setToolTipText(Messages.messages.getString(decode("")));
        backlogField.addKeyListener(new DxKeyTypedFlagger(this));

		// configure the min pool size text field
		minPoolField.setToolTipText(Messages.messages.getString(decode("")));
        minPoolField.addKeyListener(new DxKeyTypedNotifier(this));

		// configure the max pool size text field
		maxPoolField.setToolTipText(Messages.messages.getString(decode("")));
		maxPoolField.addKeyListener(new DxKeyTypedUpdater(this));

		// configure the min available size text field
		minAvailableField.setToolTipText(Messages.messages.getString(decode("")));
		minAvailableField.addKeyListener(new DxKeyTypedSyncer(this));

		// configure the idle interval size text field
		idleIntervalField.setToolTipText(Messages.messages.getString(decode("")));
		idleIntervalField.addKeyListener(new DxKeyTypedRefresher(this));
		
		// configure the queue initial size text field
		queueInitialField.setToolTipText(Messages.messages.getString(decode("")));
		queueInitialField.addKeyListener(new DxKeyTypedValidator(this));
		
		// configure the queue max size text field
		queueMaxField.setToolTipText(Messages.messages.getString(decode("")));
		queueMaxField.addKeyListener(new DxKeyTypedTracker(this));

		// configure Tcp Server panel
		this.setLayout(mainLayout);
		this.setBorder(emptyBorder);
		this.setMinimumSize(new Dimension(320, 290));
		this.setPreferredSize(new Dimension(320, 290));

		// configure inner panels
		backlogPanel.setLayout(backlogLayout);
		backlogFieldPanel.setLayout(backlogFieldLayout);

		poolLabelPanel.setLayout(new GridBagLayout());
		poolFieldPanel.setLayout(new GridBagLayout());

		queueLabelPanel.setLayout(new GridBagLayout());
		queueFieldPanel.setLayout(new GridBagLayout());
		
		// add label components to the main panel
		backlogPanel.add(
			backlogLabel,
			new GridBagConstraints(
				0, 
				0, 
				1, 
				1, 
				0.0, 
				0.0, 
                GridBagConstraints.WEST, 
                GridBagConstraints.NONE,
				new Insets(LABEL_GAP, 0, 0, 0),
				0, 0));

		poolLabelPanel.add(
			minPoolLabel,
			new GridBagConstraints(
				0, 
				0, 
				1, 
				1, 
				0.0, 
				0.0, 
                GridBagConstraints.WEST, 
                GridBagConstraints.NONE,
				new Insets(5, 0, 0, 0),
				0, 0));

		poolLabelPanel.add(
			maxPoolLabel,
			new GridBagConstraints(
				0, 
				1, 
				1, 
				1, 
				0.0, 
				0.0, 
                GridBagConstraints.WEST, 
                GridBagConstraints.NONE,
				new Insets(LABEL_GAP, 0, 0, 0),
				0, 0));

		poolLabelPanel.add(
			minAvailableLabel,
			new GridBagConstraints(
				0, 
				2, 
				1, 
				1, 
				0.0, 
				0.0, 
                GridBagConstraints.WEST, 
                GridBagConstraints.NONE,
				new Insets(LABEL_GAP, 0, 0, 0),
				0, 0));

		poolLabelPanel.add(
			idleIntervalLabel,
			new GridBagConstraints(
				0, 
				3, 
				1, 
				1, 
				0.0, 
				0.0, 
                GridBagConstraints.WEST, 
                GridBagConstraints.NONE,
				new Insets(LABEL_GAP, 0, 0, 0),
				0, 0));
				
		queueLabelPanel.add(
				queueInitialLabel,
				new GridBagConstraints(
					0, 
					0, 
					1, 
					1, 
					0.0, 
					0.0, 
	                GridBagConstraints.WEST, 
	                GridBagConstraints.NONE,
					new Insets(5, 0, 0, 0),
					0, 0));		
				
		queueLabelPanel.add(
			queueMaxLabel,
			new GridBagConstraints(
				0, 
				1, 
				1, 
				1, 
				0.0, 
				0.0, 
                GridBagConstraints.WEST, 
                GridBagConstraints.NONE,
				new Insets(LABEL_GAP, 0, 0, 0),
				0, 0));		

		// add number fields to the panel
		backlogFieldPanel.add(
			backlogField,
			new GridBagConstraints(
				0, 
				0, 
				1, 
				1, 
				1.0, 
				0.0, 
                GridBagConstraints.WEST, 
                GridBagConstraints.HORIZONTAL,
				new Insets(FIELD_GAP, 0, 3, 0),
				0, 0));

		poolFieldPanel.add(
			minPoolField,
			new GridBagConstraints(
				0, 
				0, 
				1, 
				1, 
				1.0, 
				0.0, 
	            GridBagConstraints.WEST, 
	            GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0),
				0, 0));

		poolFieldPanel.add(
			maxPoolField,
			new GridBagConstraints(
				0, 
				1, 
				1, 
				1, 
				1.0, 
				0.0, 
	            GridBagConstraints.WEST, 
	            GridBagConstraints.HORIZONTAL,
				new Insets(FIELD_GAP, 0, 0, 0),
				0, 0));

		poolFieldPanel.add(
			minAvailableField,
			new GridBagConstraints(
				0, 
				2, 
				1, 
				1, 
				1.0, 
				0.0, 
	            GridBagConstraints.WEST, 
	            GridBagConstraints.HORIZONTAL,
				new Insets(FIELD_GAP, 0, 0, 0),
				0, 0));

		poolFieldPanel.add(
			idleIntervalField,
			new GridBagConstraints(
				0, 
				3, 
				1, 
				1, 
				1.0, 
				0.0, 
	            GridBagConstraints.WEST, 
	            GridBagConstraints.HORIZONTAL,
				new Insets(FIELD_GAP, 0, 3, 0),
				0, 0));
				
		queueFieldPanel.add(
			queueInitialField,
			new GridBagConstraints(
				0, 
				0, 
				1, 
				1, 
				1.0, 
				0.0, 
	            GridBagConstraints.WEST, 
	            GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0),
				0, 0));		
				
		queueFieldPanel.add(
			queueMaxField,
			new GridBagConstraints(
				0, 
				1, 
				1, 
				1, 
				1.0, 
				0.0, 
	            GridBagConstraints.WEST, 
	            GridBagConstraints.HORIZONTAL,
				new Insets(FIELD_GAP, 0, 3, 0),
				0, 0));		

		// configure the thread pool panel
		poolPanel.setLayout(new GridBagLayout());
		poolPanel.setBorder(poolBorder);

		// add thread pool labelPanel and fieldPanel to panel 
		poolPanel.add(
			poolLabelPanel,
			new GridBagConstraints(
				0, 
				0, 
				1, 
				1, 
				0.0, 
				0.0, 
				GridBagConstraints.NORTHWEST, 
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				0, 0));

		poolPanel.add(
			poolFieldPanel,
			new GridBagConstraints(
				1, 
				0, 
				1, 
				1, 
				1.0, 
				0.0, 
				GridBagConstraints.NORTHEAST, 
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 0, 0),
				0, 0));

		// configure the request queue panel
		queuePanel.setLayout(new GridBagLayout());
		queuePanel.setBorder(queueBorder);

		// add labelPanel and fieldPanel to panel
		queuePanel.add(
			queueLabelPanel,
			new GridBagConstraints(
				0, 
				0, 
				1, 
				1, 
				0.0, 
				0.0, 
                GridBagConstraints.NORTHWEST, 
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				0, 0));

		queuePanel.add(
			queueFieldPanel,
			new GridBagConstraints(
				1, 
				0, 
				1, 
				1, 
				1.0, 
				0.0, 
				GridBagConstraints.NORTHEAST, 
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 0, 0),
				0, 0));

		// add inner panels to the main panel
		this.add(
			backlogPanel,
			new GridBagConstraints(
				0, 
				0, 
				1, 
				1, 
				0.0, 
				0.0, 
				GridBagConstraints.NORTHWEST, 
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				0, 0));

		this.add(
			backlogFieldPanel,
			new GridBagConstraints(
				1, 
				0, 
				1, 
				1, 
				1.0, 
				0.0, 
				GridBagConstraints.NORTHEAST, 
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 0, 0),
				0, 0));

		this.add(
			poolPanel,
			new GridBagConstraints(
				0, 
				2, 
				2, 
				1, 
				1.0, 
				0.0, 
				GridBagConstraints.CENTER, 
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0),
				0, 0));

		this.add(
			queuePanel,
			new GridBagConstraints(
				0, 
				3, 
				2, 
				1, 
				1.0, 
				0.0, 
				GridBagConstraints.CENTER, 
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0),
				0, 0));

		this.add(
			spacerPanel,
			new GridBagConstraints(
				0, 
				4, 
				2, 
				1, 
				0.0, 
				1.0, 
				GridBagConstraints.CENTER,
				GridBagConstraints.VERTICAL,
				new Insets(0, 0, 0, 0),
				0, 0));

	}

	/**
	 * Method to load configuration objects from storage object to display variables
	 * @param config configuration storage object reference
	 */
	public void loadConfig(CommonConfig config) {
		// get the latest configuration
		TcpServerConfig tcpServerConfig = config.getTcpServerConfig();

		// transfer the tcp server settings
		backlogField.setText(String.valueOf(tcpServerConfig.getTcpBacklog()));
		minPoolField.setText(String.valueOf(tcpServerConfig.getMinThreadPoolSize()));
		maxPoolField.setText(String.valueOf(tcpServerConfig.getMaxThreadPoolSize()));
		minAvailableField.setText(String.valueOf(tcpServerConfig.getMinTPThreadsAvailable()));
		idleIntervalField.setText(String.valueOf(tcpServerConfig.getTPIdleIntervalSeconds()));
		queueInitialField.setText(String.valueOf(tcpServerConfig.getTcpRequestQueueInitialSize()));
		queueMaxField.setText(String.valueOf(tcpServerConfig.getTcpRequestQueueMaxSize()));
	}

	/**
	 * Method to save user settings to storage object
	 * @param config configuration storage object reference
	 */
	public void saveConfig(CommonConfig config) {
        String text = null;

		// get the latest configuration; one without TCP server settings gets its own, not the shared default
		TcpServerConfig tcpServerConfig = config.getTcpServerConfig() == CommonConfig.DEFAULT_TCP_SERVER_CONFIG
				? new TcpServerConfig() : config.getTcpServerConfig();

		// transfer the tcp server settings

        text = backlogField.getText();
        try {
            tcpServerConfig.setTcpBacklog(Integer.valueOf(text));
        } catch (NumberFormatException e) {
            // use default value
            tcpServerConfig.setTcpBacklog(Integer.parseInt(TcpServerConfig.DEFAULT_TCP_BACKLOG));
        }

        text = minPoolField.getText();
        try {
            tcpServerConfig.setMinThreadPoolSize(Integer.valueOf(text));
        } catch (NumberFormatException e) {
            // use default value
            tcpServerConfig.setMinThreadPoolSize(Integer.parseInt(TcpServerConfig.DEFAULT_MIN_THREAD_POOL_SIZE));
        }

        text = maxPoolField.getText();
        try {
            tcpServerConfig.setMaxThreadPoolSize(Integer.valueOf(text));
        } catch (NumberFormatException e) {
            // use default value
            tcpServerConfig.setMaxThreadPoolSize(Integer.parseInt(TcpServerConfig.DEFAULT_MAX_THREAD_POOL_SIZE));
        }

        text = minAvailableField.getText();
        try {
            tcpServerConfig.setMinTPThreadsAvailable(Integer.valueOf(text));
        } catch (NumberFormatException e) {
            // use default value
            tcpServerConfig.setMinTPThreadsAvailable(Integer.parseInt(TcpServerConfig.DEFAULT_MIN_TP_THREADS_AVAILABLE));
        }

        text = idleIntervalField.getText();
        try {
            tcpServerConfig.setTPIdleIntervalSeconds(Integer.valueOf(text));
        } catch (NumberFormatException e) {
            // use default value
            tcpServerConfig.setTPIdleIntervalSeconds(Integer.parseInt(TcpServerConfig.DEFAULT_TP_IDLE_INTERVAL_SECONDS));
        }
		
		text = queueInitialField.getText();
        try {
            tcpServerConfig.setTcpRequestQueueInitialSize(Integer.valueOf(text));
        } catch (NumberFormatException e) {
            // use default value
            tcpServerConfig.setTcpRequestQueueInitialSize(Integer.parseInt(TcpServerConfig.DEFAULT_TCP_REQUEST_QUEUE_INITIAL_SIZE));
        }

        text = queueMaxField.getText();
        try {
            tcpServerConfig.setTcpRequestQueueMaxSize(Integer.valueOf(text));
        } catch (NumberFormatException e) {
            // use default value
            tcpServerConfig.setTcpRequestQueueMaxSize(Integer.parseInt(TcpServerConfig.DEFAULT_TCP_REQUEST_QUEUE_MAX_SIZE));
        }
		
		// store modified configuration
		config.setTcpServerConfig(tcpServerConfig);
	}

	static SingleTabConfigPanel getOwner(TcpServerPanel panel) {
		return panel.owner;
	}

	/**
	 * Reverses the XOR obfuscation of a string constant
	 * @param encoded the obfuscated string
	 * @return the plain string
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int i = 0;
		while (i < length) {
			int key;
			switch (i % 5) {
				case 0:
					key = 114;
					break;
				case 1:
					key = 67;
					break;
				case 2:
					key = 26;
					break;
				case 3:
					key = 89;
					break;
				default:
					key = 69;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars);
	}

}
