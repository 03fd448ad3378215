package ch.abacus.lib.swing.progress;

import ch.abacus.java.ExceptionUtil;
import ch.abacus.java.ObjectUtil;
import ch.abacus.java.StringUtil;
import ch.abacus.java.progress.IProgressOwner;
import ch.abacus.lib.swing.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * Simple dialog component to run a long-running job while displaying progress to the user
 *
 * @param <I> type of the interface used during job execution
 */
@SuppressWarnings("WeakerAccess")
public class JAProgress< I extends IProgressOwner > extends JDialog implements IProgressOwner {

   /**
    * Job that runs while progress is displayed
    */
   @Nonnull
   private final IJAProgressJob< I > job;

   /**
    * Indicates if job can be canceled with a cancel button
    */
   private final boolean             isCancelable;

   /**
    * Runnable is run after the job has finished successfully
    */
   @Nullable
   private final Runnable            runAfter;

   /**
    * Indicates whether job exceptions should be handled (by showing an error dialog to the user)
    * When set to {@code false} exception are thrown after job is done. Only should be set to {@code false}
    * when application uncaught exception handler is set.
    */
   private final boolean             handleJobException;

   private ProgressIcon progressIcon;
   private JLabel       statusTextLabel;
   private JProgressBar progressBar;
   private JButton      btnCancel;

   //
   // Variables written and read from multiple threads
   //

   /**
    * User has requested to cancel job?
    */
   private volatile boolean                userWantCancel;

   /**
    * Status text above progress bar
    */
   private volatile String                 statusText;

   /**
    * Text displayed inside the progress bar
    */
   private volatile String                 progressBarText;

   /**
    * Progress bar is indeterminate?
    */
   private volatile boolean                indeterminate  = true;

   /**
    * Value range of the progress bar
    */
   private final AtomicReference< int[] >    valueRange     = new AtomicReference<>();

   /**
    * Progress value
    */
   private volatile int                    progressValue;
   /**
    * Set by every setter and cleared on the event thread, so the 300 ms poller repaints only after
    * a change.
    */
   private volatile boolean                uiNeedsUpdate;

   /**
    * Create a new progress dialog
    *
    * @param owner           parent window of dialog
    * @param title           dialog title
    * @param job             job that runs while progress is displayed
    * @param isCancelable    indicates if job can be canceled with a cancel button
    * @param runAfter        runs after the job has finished successfully otherwise null
    * @param handleException indicates whether job exceptions should be handled (by showing an error dialog to the user)
    *                        When set to {@code false} exception are thrown after job is done (usually to an uncaught exception handler).
    */
   public JAProgress(@Nullable final Window owner,
                     final String title,
                     @Nonnull final IJAProgressJob< I > job,
                     final boolean isCancelable,
                     @Nullable final Runnable runAfter,
                     final boolean handleException) {
      // Toolkit-modal, so setVisible(true) in start() blocks the caller until the job ends and the
      // dialog is disposed.
      super(owner, title, ModalityType.TOOLKIT_MODAL);
      this.job = job;
      this.isCancelable = isCancelable;
      this.runAfter = runAfter;
      this.handleJobException = handleException;
   }

   private void initWindow() {
      // The window can't be closed by the user; with a cancel button, closing only requests
      // cancellation.
      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      setSize(600, 160);
      setResizable(false);
      setLocationRelativeTo(null);

      if (isCancelable) {
         addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
               userWantCancel();
            }
         });
      }
   }

   private void initUI() {
      statusTextLabel = new JLabel("");
      statusTextLabel.setFont(statusTextLabel.getFont().deriveFont(statusTextLabel.getFont().getSize() * 1.5f));
      statusTextLabel.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));

      progressBar = new JProgressBar();
      progressBar.setString(" ");
      progressBar.setStringPainted(true);
      progressBar.setIndeterminate(true);

      final JPanel pnlProgressBar = new JPanel(new BorderLayout());
      pnlProgressBar.add(progressBar, BorderLayout.NORTH);
      pnlProgressBar.setBorder(BorderFactory.createEmptyBorder(14, 0, 0, 0));

      progressIcon = new ProgressIcon();
      progressIcon.setPreferredSize(new Dimension(24, 24)); //setting size, so we are not dependent from defaults

      final JPanel statusPane = new JPanel(new BorderLayout());
      statusPane.add(progressIcon, BorderLayout.WEST);
      statusPane.add(statusTextLabel);

      final JPanel main = new JPanel(new BorderLayout());
      main.add(statusPane, BorderLayout.NORTH);
      main.add(pnlProgressBar, BorderLayout.CENTER);

      main.setBorder(BorderFactory.createEmptyBorder(14, 14, 14, 14));

      final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
      if (isCancelable) {
         btnCancel = new JButton("Cancel");
         btnCancel.addActionListener(e -> userWantCancel());
         buttonPanel.add(btnCancel);
      }

      initCustomUI(buttonPanel);

      if (buttonPanel.getComponentCount() > 0) {
         main.add(buttonPanel, BorderLayout.SOUTH);
      }

      getContentPane().add(main);
   }

   /**
    * Hook to customize the UI by adding new controls at the bottom of the dialog
    *
    * @param buttonPanel panel where buttons should be added
    */
   @SuppressWarnings({ "EmptyMethod", "unused" })
   protected void initCustomUI(@Nonnull final JPanel buttonPanel) {
   }

   /**
    * Start job and show progress
    */
   public final void start() {
      initWindow();
      initUI();

      // Both threads are daemons so a stuck job or poller never keeps the JVM alive.
      final Thread uiUpdaterThread = new Thread(this::doAsyncUiUpdate, "ProgressUIUpdater");
      uiUpdaterThread.setDaemon(true);
      final Thread jobThread = new Thread(() -> doAsyncJob(uiUpdaterThread), "Progress");
      jobThread.setDaemon(true);
      // The updater starts first, so early setter calls from the job are polled.
      uiUpdaterThread.start();
      jobThread.start();
      // Must come last: a modal setVisible blocks here until onAfterJob disposes the dialog.
      setVisible(true);
   }

   private void doAsyncUiUpdate() {
      while (!Thread.currentThread().isInterrupted()) {
         try {
            // Updates are batched: a job calling setters in a tight loop causes at most one UI
            // update per 300 ms.
            Thread.sleep(300);
         } catch (final InterruptedException e) {
            return;
         }

         if (uiNeedsUpdate) {
            try {
               // invokeAndWait keeps a later poll from running before this update ends; the flag
               // is cleared before reading, so a setter racing the update keeps it true.
               EventQueue.invokeAndWait(this::doUiUpdate);
            } catch (final InvocationTargetException e) {
               // A failure inside doUiUpdate ends this thread with an Error instead of being
               // silently dropped.
               throw new Error(e);
            } catch (final InterruptedException e) {
               break;
            }
         }
      }
   }

   private void doUiUpdate() {
      uiNeedsUpdate = false;

      final String statusText = this.statusText;
      statusTextLabel.setText(statusText);
      statusTextLabel.setToolTipText(statusText);

      String progressBarText = this.progressBarText;
      // An empty string is replaced by a blank so the bar keeps the same height as with text.
      if (StringUtil.isEmpty(progressBarText)) progressBarText = " ";
      if (!StringUtil.equals(progressBarText, progressBar.getString())) {
         progressBar.setString(progressBarText);
      }
      final boolean tIndeterminate = this.indeterminate;
      if (progressBar.isIndeterminate() != tIndeterminate) {
         progressBar.setIndeterminate(tIndeterminate);
      }

      final int[] valueRange = this.valueRange.get();
      // The pair is swapped atomically, so min and max always come from one setValueRange call.
      if (valueRange != null && (progressBar.getMinimum() != valueRange[0] || progressBar.getMaximum() != valueRange[1])) {
         progressBar.setMinimum(valueRange[0]);
         progressBar.setMaximum(valueRange[1]);
      }

      final int progressValue = this.progressValue;
      // Values outside the current range are ignored rather than clamped, e.g. a value of 150 with
      // range 0..100 keeps the old value.
      if (progressValue != progressBar.getValue() && progressValue >= progressBar.getMinimum() && progressValue <= progressBar.getMaximum()) {
         progressBar.setValue(progressValue);
      }
   }

   private void doAsyncJob(@Nonnull final Thread uiUpdaterThread) {
      final AtomicReference<Throwable> errorRef = new AtomicReference<>();
      try {
         job.start(ObjectUtil.capture(this)); //cast to I - Don't use JAProgress<I>, because we would be forced to cast all jobs
      } catch (final Throwable e) {
         errorRef.set(e);
      } finally {
         try {
            // The poller stops before the final UI step, so no late update runs on a disposed
            // dialog.
            uiUpdaterThread.interrupt();
         } finally {
            // Nested finally ensures onAfterJob runs on the event thread even if interrupting
            // throws.
            EventQueue.invokeLater(() -> onAfterJob(errorRef.get()));
         }
      }
   }

   private void disposeProgress() {
      // The icon's timer is stopped before disposal so it stops calling repaint.
      if (progressIcon != null) {
         progressIcon.dispose();
         progressIcon = null;
      }
      setVisible(false);
      dispose();
   }

   private void onAfterJob(@Nullable final Throwable jobThrowable) {
      if (jobThrowable == null) {
         disposeProgress();
         if (runAfter != null) {
            runAfter.run();
         }
      } else {
         disposeProgress();
         // With handling off, the error is thrown on the event thread after the dialog is gone.
         if (!handleJobException) throw ExceptionUtil.toUnchecked(jobThrowable);
         ErrorDialog.showError("Error", "Unexpected error", jobThrowable);
      }
   }

   /**
    * Only reachable when isCancelable, which is when btnCancel exists.
    */
   private void userWantCancel() {
      btnCancel.setEnabled(false);
      userWantCancel = true;
   }

   /**
    * Return true if user has clicked on cancel or job thread has been interrupted
    *
    * @return true if if user has clicked on cancel or job thread has been interrupted
    */
   @Override
   public final boolean isCanceled() {
      // Jobs must poll this; cancellation only sets a flag and never stops the job thread.
      return userWantCancel || Thread.currentThread().isInterrupted();
   }

   /**
    * Set current status text
    *
    * @param text text to display above progress bar
    */
   @SuppressWarnings("WeakerAccess")
   public final void setText(@Nullable final String text) {
      statusText = text;
      uiNeedsUpdate = true;
   }

   public final void setProgressBarText(@Nonnull final String text) {
      progressBarText = text;
      uiNeedsUpdate = true;
   }

   public final void setIndeterminate(final boolean indeterminate) {
      this.indeterminate = indeterminate;
      uiNeedsUpdate = true;
   }

   public final void setValueRange(final int min, final int max) {
      valueRange.set(new int[]{ min, max });
      uiNeedsUpdate = true;
   }

   public final void setValue(final int progress) {
      progressValue = progress;
      uiNeedsUpdate = true;
   }
}
