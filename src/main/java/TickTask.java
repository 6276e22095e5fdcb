import java.util.TimerTask;

// Advances the game screen's timers and counters once per timer tick.
final class TickTask extends TimerTask {
   private final GameScreen target;

   TickTask(GameScreen screen) {
      this.target = screen;
   }

   /**
    * Runs on the java.util.Timer's background thread; the screen fields that the game thread's
    * loop polls are volatile, so that it sees these updates.
    */
   public final void run() {
      this.target.needsRedraw = this.target.needsRedraw + 1;
      this.target.progress = this.target.progress + 1;
      this.target.scoreCount = this.target.scoreCount + 1;
      this.target.climbTimer = this.target.climbTimer + 1;
      this.target.pauseCountdown = this.target.pauseCountdown + 1;
      this.target.scoreTicks = this.target.scoreTicks + 1;
      if (this.target.gameStarted && !this.target.halted) {
         this.target.scoreMilestone = this.target.scoreMilestone + 1;
      }

      if (this.target.resetPending) {
         this.target.tickCounter = this.target.tickCounter + 1;
      }

      if (this.target.dead) {
         this.target.tapCount = this.target.tapCount + 1;
      }

      if (!this.target.bonusDone) {
         this.target.bonusTimer = this.target.bonusTimer + 1;
      }

      // Rocket fuel is the only counter that counts down, and nothing here stops it going below
      // zero.
      if (this.target.rocketActive) {
         this.target.rocketFuel = this.target.rocketFuel - 1;
      }

      this.target.powerTimer = this.target.powerTimer + 1;
      this.target.animTick = this.target.animTick + 1;
      // The joined text needs runnerCount above 1, while the lost text below needs only above 0.
      if (this.target.runnerCount > 1 && this.target.showJoinedText) {
         this.target.joinedTextTimer = this.target.joinedTextTimer + 1;
      }

      if (this.target.showLostText && this.target.runnerCount > 0) {
         this.target.lostTextTimer = this.target.lostTextTimer + 1;
      }

      if (this.target.halted) {
         this.target.plusCount = this.target.plusCount + 1;
      }

   }
}
