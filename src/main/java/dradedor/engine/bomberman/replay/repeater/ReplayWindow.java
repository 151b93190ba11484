/*
 * Plays back a growing list of game World snapshots in a Swing window with play/pause, speed
 * buttons and a seek slider. A producer thread hands each snapshot to addWorld. A Swing Timer
 * queues onTimerTick on the event thread, which advances the shared tick in WorldStorage and
 * pushes the chosen World to ReplayPanel and the slider. Dragging the slider goes the other way,
 * through setCurrentTick. When built with synchronizeWithTimer, the producer can call
 * waitUntilNextTickRequested after each addWorld so it adds a world only once playback has run
 * past the last one; init should run before the first addWorld, since that call's deferred slider
 * update reads the slider init creates.
 */
package dradedor.engine.bomberman.replay.repeater;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import dradedor.engine.bomberman.model.BonusType;
import dradedor.engine.bomberman.model.Obstacle;
import dradedor.engine.bomberman.model.Player;
import dradedor.engine.bomberman.model.Rules;
import dradedor.engine.bomberman.model.World;
import dradedor.engine.bomberman.model.WorldObjectType;
import dradedor.engine.bomberman.utils.StringUtils;

public class ReplayWindow
{
    /**
     * Button captions: the play sign shows while paused and the pause sign while running, as
     * startTimer and stopTimer swap them.
     */
    private static final String PLAY_STRING = "⏵︎";
    private static final String PAUSE_STRING = "⏸︎";
    private static final String FASTER_STRING = "⏫︎";
    private static final String SLOWER_STRING = "⏬︎";
    /**
     * Speed is a step from -2 to 7, which getSpeedMultiplier turns into a factor from x1/3 up to
     * x8.
     */
    private static final int MIN_SPEED = -2;
    private static final int MAX_SPEED = 7;

    private static final String[] SPEED_CAPTIONS;
    static
    {
        // One caption per speed step, indexed by speed - MIN_SPEED: step -2 lands at index 0 as
        // "x0.33" and step 7 at index 9 as "x8.00". Locale.US keeps a dot as the decimal separator
        // whatever the default locale.
        SPEED_CAPTIONS = new String[MAX_SPEED - MIN_SPEED + 1];
        for (int i = MIN_SPEED; i <= MAX_SPEED; ++i)
            SPEED_CAPTIONS[i - MIN_SPEED] = String.format(Locale.US, "x%.2f", getSpeedMultiplier(i));
    }

    /**
     * Demo entry point: it builds a two-player world with four concrete and four brick walls,
     * prints its token form to standard output, then opens an unsynchronized window. The demo
     * world is only printed, never added to the replay.
     */
    public static void main(String[] args)
    {
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                try
                {
                    Rules r = new Rules();
                    World realWorld = new World(0,
                            Arrays.asList(new Player[]{
                                    new Player(0, "Player 1", 15, 15, r.PLAYER_SIZE, r.PLAYER_LIVES_COUNT, 0, false, 0, 0, r.BOMBS_INITIAL_POWER, r.BOMBS_INITIAL_AMOUNT, r.BOMBS_INITIAL_AMOUNT), 
                                    new Player(1, "Player 2", 100, 150, r.PLAYER_SIZE, r.PLAYER_LIVES_COUNT, 0, false, 0, 0, r.BOMBS_INITIAL_POWER, r.BOMBS_INITIAL_AMOUNT, r.BOMBS_INITIAL_AMOUNT)}),
                            Arrays.asList(new Obstacle[] { 
                                    new Obstacle(WorldObjectType.ConcreteWall, 45, 45, r.BRICK_SIZE, BonusType.NoBonus), 
                                    new Obstacle(WorldObjectType.ConcreteWall, 45, 105, r.BRICK_SIZE, BonusType.NoBonus),
                                    new Obstacle(WorldObjectType.ConcreteWall, 105, 45, r.BRICK_SIZE, BonusType.NoBonus), 
                                    new Obstacle(WorldObjectType.ConcreteWall, 105, 105, r.BRICK_SIZE, BonusType.NoBonus), 
                                    new Obstacle(WorldObjectType.BrickWall, 75, 45, r.BRICK_SIZE, BonusType.NoBonus), 
                                    new Obstacle(WorldObjectType.BrickWall, 75, 105, r.BRICK_SIZE, BonusType.BonusBombs),
                                    new Obstacle(WorldObjectType.BrickWall, 135, 45, r.BRICK_SIZE, BonusType.BonusPower), 
                                    new Obstacle(WorldObjectType.BrickWall, 135, 105, r.BRICK_SIZE, BonusType.NoBonus) }),
                                    new ArrayList<>(),
                                    new ArrayList<>(),
                                    new ArrayList<>());
                    // Closing the writer at the end of the block flushes the buffered token text
                    // out.
                    try (OutputStreamWriter stdoutWriter = new OutputStreamWriter(System.out))
                    {
                        StringUtils.writeToken(stdoutWriter, realWorld);
                    }

                    // false means the producer side never blocks, because
                    // waitUntilNextTickRequested returns at once.
                    ReplayWindow window = new ReplayWindow(r, false);
                    window.init();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    JFrame window;
    public ReplayPanel replayPanel;
    private JPanel contentPane;
    
    /**
     * Snapshot store shared by the producer thread and the event thread. Every method locks the
     * instance, and nextTick and waitUntilNextTickRequested use its monitor for the hand-off
     * between the two threads.
     */
    class WorldStorage
    {
        private List<World> replay = new ArrayList<>();
        
        /**
         * Index of the world on screen. It starts at 0 and only means something once a world is
         * stored, as the list lookup in getWorld throws for an index past its end.
         */
        private int currentTick;
        /**
         * Tick that playback asked for while it was not yet stored. The producer compares it with
         * the list size to decide whether to keep waiting.
         */
        private int lastRequestedTick;
        
        public synchronized World getWorld(int tick)
        {
            return replay.get(tick);
        }
        
        public synchronized void addWorld(World world)
        {
            // The world is stored under the lock at once; the slider maximum follows later on the
            // event thread, so the slider never reaches past the last stored world.
            replay.add(world);
            int last = replay.size() - 1;
            SwingUtilities.invokeLater(() -> slider.setMaximum(last));
        }
        
        public synchronized void setTick(int value)
        {
            this.currentTick = value;
        }
        
        public synchronized boolean isEmpty()
        {
            return replay.isEmpty();
        }
        
        public synchronized int getTick()
        {
            return currentTick;
        }

        public synchronized World getWorld()
        {
            return getWorld(currentTick);
        }

        /**
         * Moves to the next stored world and returns true. At the end of the list it returns
         * false, leaves the tick unchanged and records the missing tick so a waiting producer
         * wakes. Example: with three worlds and tick 2, lastRequestedTick becomes 3, which equals
         * the size, so the producer's wait loop ends.
         */
        public synchronized boolean nextTick()
        {
            if (currentTick + 1 < replay.size())
            {
                setTick(currentTick + 1);
                return true;
            }
            else
            {
                lastRequestedTick = currentTick + 1;
                this.notifyAll();
                return false;
            }
        }
        
        /**
         * Only with synchronizeWithTimer: blocks the caller until playback has asked for a tick at
         * or beyond the number of stored worlds. Without it, returns at once. An interrupt ends
         * the wait with InterruptedException, so the producer stops.
         */
        public synchronized void waitUntilNextTickRequested() throws InterruptedException
        {
            if (synchronizeWithTimer)
            {
                // The loop re-checks after each wakeup. At start both values are 0, so the first
                // world goes through without waiting; after it the size is 1, and the producer
                // waits until playback requests tick 1.
                while (lastRequestedTick < replay.size())
                    this.wait();
            }
        }
    }
        
    private WorldStorage worldStorage = new WorldStorage();

    private Timer timer;

    private JSlider slider;
    private JButton btnPausePlay;
    private JButton btnSlower;
    private JLabel lblSpeed;
    private JButton btnFaster;

    /**
     * Set while updateReplayState moves the slider itself, so the slider's change listener can
     * tell those moves from the user's and does not seek again.
     */
    private boolean inUpdateReplayState;

    /**
     * When true, the producer paces itself to playback through waitUntilNextTickRequested.
     */
    private boolean synchronizeWithTimer;
    private Rules rules;
    
    /**
     * Current speed step, kept within MIN_SPEED..MAX_SPEED by the slower and faster handlers. It
     * indexes SPEED_CAPTIONS and sets the timer delay.
     */
    private int speed = 0;
    
    /**
     * Shared by each Timer that startTimer and updateTimer create. Each firing queues onTimerTick
     * as a new event-thread task rather than running it inside the timer callback.
     */
    private ActionListener timerListener = new ActionListener()
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    onTimerTick();
                }
            });
        }
    };
    
    /**
     * Initialize the contents of the frame.
     */
    public void init()
    {
        window = new JFrame();
        window.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosed(WindowEvent e)
            {
                stopTimer();
            }
        });
        // Closing the frame exits the application.
        window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        
        contentPane = new JPanel();
        // Starts from an empty world so the panel has something to paint before any snapshot
        // arrives.
        replayPanel = new ReplayPanel(new World(0,
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>()), rules);

        // Setup panels
        replayPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        // Size comes from the rules, truncated to int, with 200 extra pixels of width beyond the
        // world.
        replayPanel.setPreferredSize(new Dimension((int) rules.WIDTH + 200, (int) rules.HEIGHT));
        replayPanel.setLayout(new BorderLayout(0, 0));

        window.setContentPane(contentPane);
        
        // Setup GridBagLayout
        GridBagLayout gbl_contentPane = new GridBagLayout();
        gbl_contentPane.columnWidths = new int[8];
        gbl_contentPane.rowHeights = new int[3];
        // Only column 5 has a nonzero weight, so it takes any extra horizontal space.
        gbl_contentPane.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, Double.MIN_VALUE };
        gbl_contentPane.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
        contentPane.setLayout(gbl_contentPane);
        
        // Add panels to frame
        GridBagConstraints gbc_replayPanel = new GridBagConstraints();
        // The replay panel spans columns 0 to 4 of row 0, above the row of controls in row 1.
        gbc_replayPanel.gridwidth = 5;
        gbc_replayPanel.insets = new Insets(0, 0, 5, 5);
        gbc_replayPanel.gridx = 0;
        gbc_replayPanel.gridy = 0;
        contentPane.add(replayPanel, gbc_replayPanel);
        
        // Add Controls
        btnPausePlay = new JButton(PLAY_STRING);
        btnPausePlay.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (timer != null)
                {
                    stopTimer();
                }
                else
                {
                    startTimer();
                }
            }
        });
        btnPausePlay.setFont(new Font("Dialog", Font.BOLD, 18));
        GridBagConstraints gbc_btnPausePlay = new GridBagConstraints();
        gbc_btnPausePlay.insets = new Insets(0, 0, 0, 5);
        gbc_btnPausePlay.gridx = 0;
        gbc_btnPausePlay.gridy = 1;
        contentPane.add(btnPausePlay, gbc_btnPausePlay);

        btnSlower = new JButton(SLOWER_STRING);
        btnSlower.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                onSlowerClicked();
            }
        });
        btnSlower.setFont(new Font("Dialog", Font.BOLD, 18));
        GridBagConstraints gbc_btnSlow = new GridBagConstraints();
        gbc_btnSlow.insets = new Insets(0, 0, 0, 5);
        gbc_btnSlow.gridx = 1;
        gbc_btnSlow.gridy = 1;
        contentPane.add(btnSlower, gbc_btnSlow);

        lblSpeed = new JLabel("x1");
        GridBagConstraints gbc_lblSpeed = new GridBagConstraints();
        gbc_lblSpeed.insets = new Insets(0, 0, 0, 5);
        gbc_lblSpeed.gridx = 2;
        gbc_lblSpeed.gridy = 1;
        contentPane.add(lblSpeed, gbc_lblSpeed);

        btnFaster = new JButton(FASTER_STRING);
        btnFaster.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                onFasterClicked();
            }
        });
        btnFaster.setFont(new Font("Dialog", Font.BOLD, 18));
        GridBagConstraints gbc_btnFast = new GridBagConstraints();
        gbc_btnFast.insets = new Insets(0, 0, 0, 5);
        gbc_btnFast.gridx = 3;
        gbc_btnFast.gridy = 1;
        contentPane.add(btnFaster, gbc_btnFast);

        slider = new JSlider();
        // Slider values are world indices, with a tick mark every 15 worlds and a label every 150.
        slider.setMinorTickSpacing(15);
        slider.setMajorTickSpacing(150);
        slider.setPaintLabels(true);
        slider.setPaintTicks(true);
        slider.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                // Only moves made by the user seek; moves made by updateReplayState are skipped
                // via the flag.
                if (!inUpdateReplayState)
                {
                    /* Load and show frame */
                    setCurrentTick(slider.getValue());
                }
            }
        });
        // Moves the slider off its default value, which fires the listener and queues
        // setCurrentTick(0). With no worlds stored, updateReplayState then shows nothing.
        slider.setValue(0);
        GridBagConstraints gbc_slider = new GridBagConstraints();
        gbc_slider.insets = new Insets(0, 0, 0, 5);
        gbc_slider.fill = GridBagConstraints.HORIZONTAL;
        gbc_slider.gridx = 4;
        gbc_slider.gridy = 1;
        contentPane.add(slider, gbc_slider);
        
        slider.setMinimum(0);
        // The range starts at 0..0 and grows as WorldStorage.addWorld raises the maximum to the
        // last stored index.
        slider.setMaximum(0);
        
        // Both calls are queued in this order: updateTimer only sets the label to "x1.00", since
        // no timer exists yet, and startTimer then begins playback at once, even before any world
        // arrives.
        updateTimer();
        startTimer();
        
        window.setVisible(true);
        window.pack();
    }
    
    /**
     * Steps from 0 upward speed up linearly and negative steps slow down: 0 gives 1, 3 gives 4, -1
     * gives 0.5 and -2 gives 1/3.
     */
    private static double getSpeedMultiplier(int speed)
    {
        if (speed >= 0)
            return speed + 1;
        else
            return 1.0 / (-speed + 1);
    }
    
    /**
     * Timer delay in milliseconds, 200 at normal speed: step 7 gives 200/8 = 25, step -1 gives
     * 400, and step -2 rounds 200/(1/3) to 600.
     */
    private int getTimeout()
    {
        return (int)(Math.round(200.0 / getSpeedMultiplier(speed)));
    }

    /**
     * Timer changes run as queued event-thread tasks, so the timer field is read and written on
     * that thread. A running timer is stopped before it is replaced.
     */
    private void startTimer()
    {
        SwingUtilities.invokeLater(() -> {
            if (timer != null)
                timer.stop();
            timer = new Timer(getTimeout(), timerListener);
            timer.start();
            btnPausePlay.setText(PAUSE_STRING);
        });
    }

    /**
     * A null timer means paused; the pause/play button checks this to choose between startTimer
     * and stopTimer.
     */
    private void stopTimer()
    {
        SwingUtilities.invokeLater(() -> {
            if (timer != null)
                timer.stop();
            timer = null;
            btnPausePlay.setText(PLAY_STRING);
        });
    }
    
    /**
     * Only a running timer is restarted with the new delay, so changing speed while paused leaves
     * playback paused. The label is updated either way.
     */
    private void updateTimer()
    {
        SwingUtilities.invokeLater(() -> {
            if (timer != null)
            {
                timer.stop();
                timer = new Timer(getTimeout(), timerListener);
                timer.start();
            }
            lblSpeed.setText(SPEED_CAPTIONS[speed - MIN_SPEED]);
        });
    }

    /**
     * Runs as a queued task on the event thread; at the slowest step the click does nothing.
     */
    private void onSlowerClicked()
    {
        SwingUtilities.invokeLater(() -> {
            if (speed > MIN_SPEED)
            {
                speed--;
                updateTimer();
            }
        });
    }
    
    private void onFasterClicked()
    {
        SwingUtilities.invokeLater(() -> {
            if (speed < MAX_SPEED)
            {
                speed++;
                updateTimer();
            }
        });
    }
    
    /**
     * Runs on the event thread. It advances one world and redraws only when a newer world is
     * stored. Otherwise it stays on the last world, and nextTick signals the producer.
     */
    public void onTimerTick()
    {
        if (window.isVisible())
        {
            if (worldStorage.nextTick())
                updateReplayState();
        }
        else
        {
            timer.stop();
        }
    }

    /**
     * The value comes from the slider, whose maximum is the last stored index, so the later
     * getWorld stays in range.
     */
    private void setCurrentTick(int value)
    {
        SwingUtilities.invokeLater(() -> {
            worldStorage.setTick(value);
            updateReplayState();
        });
    }
    
    /**
     * Must run on the event thread. The flag brackets slider.setValue, whose change listener fires
     * synchronously, so the seek handler ignores this move. With no worlds stored nothing changes.
     */
    private void updateReplayState()
    {
        inUpdateReplayState = true;
        if (!worldStorage.isEmpty())
        {
            slider.setValue(worldStorage.getTick());
            replayPanel.updateWorldState(worldStorage.getWorld());
        }
        inUpdateReplayState = false;
    }

    /**
     * Create the application.
     */
    public ReplayWindow(Rules rules, boolean synchronizeWithTimer)
    {
        // Only stores settings; init builds the frame and starts playback.
        this.synchronizeWithTimer = synchronizeWithTimer;
        this.rules = rules;
    }

    /**
     * May be called from any thread; the world is stored at once, the slider updated later on the
     * event thread.
     */
    public void addWorld(World w)
    {
        // With synchronizeWithTimer, follow each call with waitUntilNextTickRequested so the
        // producer adds a world only after playback has run past the last one.
        worldStorage.addWorld(w);
    }
    
    /**
     * Can block the calling thread. It must not be called on the event thread, whose timer ticks
     * are what release the wait.
     */
    public void waitUntilNextTickRequested() throws InterruptedException
    {
        worldStorage.waitUntilNextTickRequested();
    }
}
