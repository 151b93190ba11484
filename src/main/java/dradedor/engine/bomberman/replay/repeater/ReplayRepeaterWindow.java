/*
 * A Swing tool that replays a recorded game to a single TCP client. It reads a gzip-compressed
 * protocol made of a Rules block followed by World snapshots. Choosing a file reads the rules and
 * the first world to fill the player list. "Watch" then reads every world, checks the port and the
 * chosen player, and starts SocketServerWorker, which accepts one connection in the background. On
 * success, done() opens a ReplayWindow, disposes this frame and starts a thread that streams the
 * worlds to that window and to a RemoteClient. The serverWorker field links the two phases: while
 * it is non-null, the same button cancels the pending connection instead.
 */
package dradedor.engine.bomberman.replay.repeater;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.InputMismatchException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.zip.GZIPInputStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

import dradedor.engine.bomberman.model.Player;
import dradedor.engine.bomberman.model.Rules;
import dradedor.engine.bomberman.model.World;
import dradedor.engine.bomberman.utils.RemoteClient;
import dradedor.engine.bomberman.utils.StringUtils;

public class ReplayRepeaterWindow {

	private static final String LBL_TEXT_WAIT_FOR_CONNECTION = "Ожидание подключения";
	private static final String BTN_TEXT_WATCH = "Просмотреть";
	private static final String BTN_TEXT_CANCEL_CONNECTION = "Отменить";

	private JFrame frame;
	private JPanel panel;
	private File chosenFile;
	private JLabel pathLabel;
	private JButton openReplayButton;
	private JLabel playerLabel;
	private JComboBox<String> playerComboBox;
	private JLabel portLabel;
	private JTextField portTextField;
	private JLabel statusLabel;
	private JButton chooseButton;
	/**
	 * Non-null only while a worker is waiting for or handing over a connection. openReplay uses it
	 * to decide between starting a worker and cancelling one, and done() resets it to null.
	 */
	private SocketServerWorker serverWorker;
	private JCheckBox syncCheckBox;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				ReplayRepeaterWindow window = new ReplayRepeaterWindow();
				window.frame.setVisible(true);
			}
		});
	}

	/**
	 * Create the application.
	 */
	public ReplayRepeaterWindow() {
		chosenFile = null;
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frame = new JFrame();
		frame.setBounds(100, 100, 450, 200);
		// Closing the window only disposes the frame and does not end the JVM. The exit button
		// below calls System.exit instead.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		panel = new JPanel();
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		frame.setContentPane(panel);
		// Three real columns and five real rows. The trailing MIN_VALUE weight is the usual
		// GridBagLayout filler entry. Column 1 has weight 1.0 and takes all extra width.
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[]{125, 0, 0, 0};
		gbl_panel.rowHeights = new int[]{49, 0, 0, 0, 15, 0};
		gbl_panel.columnWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		panel.setLayout(gbl_panel);
		
		JLabel protocolLabel = new JLabel("Путь к протоколу");
		GridBagConstraints gbc_label = new GridBagConstraints();
		gbc_label.insets = new Insets(0, 0, 5, 5);
		gbc_label.anchor = GridBagConstraints.WEST;
		gbc_label.gridx = 0;
		gbc_label.gridy = 0;
		panel.add(protocolLabel, gbc_label);
		
		pathLabel = new JLabel("(выберите файл)");
		pathLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		GridBagConstraints gbc_pathLabel = new GridBagConstraints();
		gbc_pathLabel.insets = new Insets(0, 0, 5, 5);
		gbc_pathLabel.gridx = 1;
		gbc_pathLabel.gridy = 0;
		panel.add(pathLabel, gbc_pathLabel);
		
		chooseButton = new JButton("Выбрать");
		chooseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser fileopen = new JFileChooser();
				int ret = fileopen.showDialog(null, "Открыть файл");
				if (ret == JFileChooser.APPROVE_OPTION) {
					File file = fileopen.getSelectedFile();
	
					setChosenFile(file);
				}
			}
		});
		GridBagConstraints gbc_chooseButton = new GridBagConstraints();
		gbc_chooseButton.insets = new Insets(0, 0, 5, 0);
		gbc_chooseButton.gridx = 2;
		gbc_chooseButton.gridy = 0;
		panel.add(chooseButton, gbc_chooseButton);
		
		openReplayButton = new JButton(BTN_TEXT_WATCH);
		openReplayButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openReplay();
			}
		});
		
		playerLabel = new JLabel("Игрок");
		playerLabel.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints gbc_playerLabel = new GridBagConstraints();
		gbc_playerLabel.anchor = GridBagConstraints.EAST;
		gbc_playerLabel.insets = new Insets(0, 0, 5, 5);
		gbc_playerLabel.gridx = 0;
		gbc_playerLabel.gridy = 1;
		panel.add(playerLabel, gbc_playerLabel);
		
		playerComboBox = new JComboBox<String>();
		protocolLabel.setLabelFor(playerComboBox);
		playerComboBox.setEnabled(false);
		GridBagConstraints gbc_playerComboBox = new GridBagConstraints();
		gbc_playerComboBox.insets = new Insets(0, 0, 5, 5);
		gbc_playerComboBox.fill = GridBagConstraints.HORIZONTAL;
		gbc_playerComboBox.gridx = 1;
		gbc_playerComboBox.gridy = 1;
		panel.add(playerComboBox, gbc_playerComboBox);
		
		portLabel = new JLabel("Порт");
		portLabel.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints gbc_portLabel = new GridBagConstraints();
		gbc_portLabel.anchor = GridBagConstraints.EAST;
		gbc_portLabel.insets = new Insets(0, 0, 5, 5);
		gbc_portLabel.gridx = 0;
		gbc_portLabel.gridy = 2;
		panel.add(portLabel, gbc_portLabel);
		
		portTextField = new JTextField();
		portTextField.setText("7828");
		GridBagConstraints gbc_portTextField = new GridBagConstraints();
		gbc_portTextField.insets = new Insets(0, 0, 5, 5);
		gbc_portTextField.fill = GridBagConstraints.BOTH;
		gbc_portTextField.gridx = 1;
		gbc_portTextField.gridy = 2;
		panel.add(portTextField, gbc_portTextField);
		portTextField.setColumns(10);
		
		syncCheckBox = new JCheckBox("Синхронизировать с таймером");
		GridBagConstraints gbc_syncCheckBox = new GridBagConstraints();
		gbc_syncCheckBox.anchor = GridBagConstraints.WEST;
		gbc_syncCheckBox.gridwidth = 2;
		gbc_syncCheckBox.insets = new Insets(0, 0, 5, 5);
		gbc_syncCheckBox.gridx = 1;
		gbc_syncCheckBox.gridy = 3;
		panel.add(syncCheckBox, gbc_syncCheckBox);
		// The watch button stays disabled until setChosenFile has read at least one player from a
		// file.
		openReplayButton.setEnabled(false);
		GridBagConstraints gbc_openReplayButton = new GridBagConstraints();
		gbc_openReplayButton.insets = new Insets(0, 0, 0, 5);
		gbc_openReplayButton.gridx = 0;
		gbc_openReplayButton.gridy = 4;
		panel.add(openReplayButton, gbc_openReplayButton);
		
		JButton exitButton = new JButton("Закрыть");
		exitButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});
		
		statusLabel = new JLabel("");
		GridBagConstraints gbc_statusLabel = new GridBagConstraints();
		gbc_statusLabel.insets = new Insets(0, 0, 0, 5);
		gbc_statusLabel.gridx = 1;
		gbc_statusLabel.gridy = 4;
		panel.add(statusLabel, gbc_statusLabel);
		GridBagConstraints gbc_exitButton = new GridBagConstraints();
		gbc_exitButton.gridx = 2;
		gbc_exitButton.gridy = 4;
		panel.add(exitButton, gbc_exitButton);
	}

	protected void openReplay() {
		if(serverWorker == null) {
			// The file is opened before the player check below, so a missing file is reported even
			// when no player is selected. try-with-resources closes the stream on every return
			// path.
			try(Reader inputReader = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(chosenFile))))) {
				if (playerComboBox.getSelectedIndex() < 0) {
					JOptionPane.showMessageDialog(frame,
							"Игрок для просмотра повтора не выбран");
					return;
				}

				List<World> replay = new ArrayList<>();
				Rules rules = StringUtils.readRules(inputReader);

				for (;;) {
					// Peeks one character so the loop can stop cleanly at end of file. reset()
					// puts the character back, so readWorld sees the whole snapshot.
					inputReader.mark(1);
					int c = inputReader.read();
					if (c == -1)
						break;
					inputReader.reset();
					World w = StringUtils.readWorld(inputReader);
					replay.add(w);
					// Consumes one character after each world. Without it, the next peek would see
					// the separator instead of end of file.
					inputReader.read(); // Matching turn separator
				}
				// A file that holds rules but no worlds is rejected, because there would be
				// nothing to play.
				if (replay.size() == 0) {
					JOptionPane.showMessageDialog(frame,
							"Протокол не содержит ни одного тика");
					return;
				}

				int port;
				try {
					port = Integer.parseInt(portTextField.getText());
				} catch(NumberFormatException e) {
					JOptionPane.showMessageDialog(frame,
							"Не получилось преобразовать порт в число");
					return;
				}

				int playerId;
				try {
					// Combo entries are built as "index: name" starting from 1, so "3: Bob" splits
					// to "3" and gives playerId 2, a zero-based index into World.getPlayers().
					playerId = Integer.valueOf(playerComboBox.getItemAt(playerComboBox.getSelectedIndex()).split(":")[0]) - 1;
				} catch(NumberFormatException e) {
					JOptionPane.showMessageDialog(frame,
							"Не удалось получить номер игрока для отображения повтора");
					return;
				}

				// These UI changes happen only after all input checks pass. An early return
				// therefore leaves the window unchanged and serverWorker still null.
				statusLabel.setText(LBL_TEXT_WAIT_FOR_CONNECTION);
				chooseButton.setEnabled(false);
				openReplayButton.setText(BTN_TEXT_CANCEL_CONNECTION);
				serverWorker = new SocketServerWorker(port, rules, replay, playerId, syncCheckBox.isSelected());
				serverWorker.execute();

			} catch (InputMismatchException e) {
				JOptionPane.showMessageDialog(frame, "Неверный формат протокола");
			} catch (FileNotFoundException e) {
				JOptionPane.showMessageDialog(frame, "Файл не найден");
			} catch (IOException e) {
				JOptionPane.showMessageDialog(frame,
						"Не получилось прочитать содержимое файла: " + e.getMessage());
			}
		} else {
			// Second click while waiting: this only cancels the pending accept. The UI is restored
			// later in done(), which runs when doInBackground returns.
			serverWorker.closeSocket();
		}
	}

	protected void setChosenFile(File file) {
		if (file == null)
			return;

		chosenFile = file;

		// The file is read on the event thread, so the combo box and labels can be updated
		// directly inside this Runnable.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				boolean loaded = false;
				pathLabel.setText(file.getAbsolutePath());
				// The old entries are cleared first, so a failed load leaves an empty list rather
				// than players from the previous file.
				playerComboBox.removeAllItems();
				try(Reader inputReader = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(chosenFile))))) {
					StringUtils.readRules(inputReader);
					World w = StringUtils.readWorld(inputReader);
					Player[] players = w.getPlayers();

					// Only the first world's players are listed. A file whose first world has no
					// players leaves both controls disabled without a message.
					if(players.length > 0) {
						for (int i = 0; i < players.length; i++) {
							playerComboBox.addItem((i + 1) + ": " + players[i].playerName);
						}
						loaded = true;
					}
				} catch (InputMismatchException e) {
					JOptionPane.showMessageDialog(frame, "Неверный формат протокола");
				} catch (FileNotFoundException e) {
					JOptionPane.showMessageDialog(frame, "Файл не найден");
				} catch (IOException e) {
					JOptionPane.showMessageDialog(frame,
							"Не получилось прочитать содержимое файла: " + e.getMessage());
				} finally {
					// Runs on success and on every caught error, so a bad file always disables the
					// player list and the watch button.
					playerComboBox.setEnabled(loaded);
					openReplayButton.setEnabled(loaded);
				}
			}
		});
	}

	/**
	 * Accepts exactly one client on the given port, then plays the replay to it. Cancelling closes
	 * the server socket, which makes accept() fail; wasCancelled turns that failure into a null
	 * result instead of an error.
	 */
	public class SocketServerWorker extends SwingWorker<Socket, Object> {

		/**
		 * volatile because closeSocket runs on the event thread while doInBackground runs on a
		 * worker thread, and each must see the other's writes.
		 */
		private volatile ServerSocket server;
		private Rules rules;
		private int port;
		private volatile boolean wasCancelled = false;
		private List<World> replay;
		private int playerId;
		private boolean synchronizeWithTimer;

		public SocketServerWorker(int port, Rules rules, List<World> replay, int playerId, boolean synchronizeWithTimer) {
			this.port = port;
			this.rules = rules;
			this.replay = replay;
			this.playerId = playerId;
			this.synchronizeWithTimer = synchronizeWithTimer;
		}

		@Override
		protected Socket doInBackground() throws Exception {
			// Stays null when the accept is cancelled. done() treats a null result as "nothing to
			// play".
			Socket socket = null;
			try {
				server = new ServerSocket(port);
				// A cancel that came before the server socket existed is seen here.
				if (!wasCancelled)
					socket = server.accept();
			} catch (IOException e) {
				// Any other failure, such as the port being in use, is rethrown. done() then
				// receives it as an ExecutionException and shows its cause.
				if (!wasCancelled)
					throw e;
			} finally {
				// The listening socket is closed after the first accept, so no second client can
				// connect. The accepted socket is separate and stays open.
				try {
					if (server != null)
						server.close();
				} catch (IOException e1) {
					System.err.println("IOException while closing socketServer");
					e1.printStackTrace();
				}
			}
			return socket;
		}

		/**
		 * The flag is set before close() so the IOException thrown in accept() is already seen as
		 * a cancel. Before the server socket exists, only the flag is set. Repeated calls do nothing.
		 */
		public void closeSocket() {
			if (!wasCancelled) {
				try {
					wasCancelled = true;
					if (server != null)
						server.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void done() {
			Socket res;
			try {
				// get() returns the accepted socket, or null after a cancel. A failure in
				// doInBackground surfaces here as ExecutionException.
				res = get();
				if(res != null) {
					ReplayWindow win = new ReplayWindow(rules, synchronizeWithTimer);
					win.init();
					// This frame is disposed once a client has connected. Playback then continues
					// in the ReplayWindow.
					frame.dispose();
					// Playback runs on its own thread, so waiting for ticks and network I/O never
					// block the event thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								InputStreamReader in = new InputStreamReader(res.getInputStream());
								OutputStreamWriter out = new OutputStreamWriter(res.getOutputStream());

								char[] token = new char[64];
								// The client must send a 64-character token first, maybe in
								// several pieces. If the stream ends before all 64 arrive, the
								// connection is dropped without playing anything.
								int read = 0, n;
								// For example, if the client sends 40 characters and then 24, the
								// first read returns 40 and the second asks for the remaining 24.
								// The loop then stops with read equal to 64.
								while (read < token.length && (n = in.read(token, read, token.length - read)) != -1)
									read += n;
								if(read != token.length) {
									System.out.printf("Failed to read token\n");
									return;
								}
								// The token is read but not checked further. Any 64 characters let
								// the connection go on to remote.init(rules).
								RemoteClient remote= new RemoteClient(res, in, out);

								remote.init(rules);

								// Each world reaches the window only after
								// waitUntilNextTickRequested returns, so the window decides the
								// pace of playback.
								for(World world : replay) {
									win.waitUntilNextTickRequested();
									win.addWorld(world);
									Player players[] = world.getPlayers();
									// The player count can change from one world to the next, so
									// the chosen index is checked again on every tick. If it is
									// out of range, playback stops, and disconnect below still
									// runs.
									if (playerId >= players.length) {
										JOptionPane.showMessageDialog(frame, "Ошибка во время воспроизведения повтора: Игрок"
												+ (playerId + 1) + "отсутствует во время тика " + world.tick);
										break;
									}
									// remote.getAction is called only on ticks where the chosen
									// player's canPerformActions() returns true. The world is
									// still shown on other ticks.
									if (players[playerId].canPerformActions()) {
										remote.getAction(players[playerId], world);
									}
								}
								// Reached after the loop ends or breaks, but not after an
								// exception. In every case the finally block below closes the
								// socket.
								remote.disconnect();
							} catch (IOException e) {
								JOptionPane.showMessageDialog(frame, "Ошибка во время воспроизведения повтора: " + e.getMessage());
							} catch (InterruptedException e) {
								// Interrupted while waiting for a tick: playback stops here.
							} finally {
								try {
									res.close();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
							}
						}
					}).start();
				}
			} catch (InterruptedException e) {
				JOptionPane.showMessageDialog(frame, "Подключение прервано: " + e.getMessage());
			} catch (ExecutionException e) {
				JOptionPane.showMessageDialog(frame, "Соединение не было установлено: " + e.getCause().getMessage());
			} finally {
				// Runs for every outcome: success, cancel or error. Setting serverWorker to null
				// lets the next button click start a fresh worker.
				statusLabel.setText("");
				chooseButton.setEnabled(true);
				openReplayButton.setText(BTN_TEXT_WATCH);
				serverWorker = null;
			}
		}
	}
}
