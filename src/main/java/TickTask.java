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
      ((BaseScreen)this.target).needsRedraw = ((BaseScreen)this.target).needsRedraw + 1;
      ((BaseScreen)this.target).progress = ((BaseScreen)this.target).progress + 1;
      this.target.scoreCount = this.target.scoreCount + 1;
      this.target.slideTimer = this.target.slideTimer + 1;
      this.target.pauseCountdown = this.target.pauseCountdown + 1;
      this.target.jumpCounter = this.target.jumpCounter + 1;
      if (((BaseScreen)this.target).gameStarted && !((BaseScreen)this.target).inGame) {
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
      // Fall frames need resumeFlag above 1, while flash timing below needs only above 0.
      if (((BaseScreen)this.target).resumeFlag > 1 && this.target.showLevelText) {
         this.target.fallFrames = this.target.fallFrames + 1;
      }

      if (this.target.showDamageText && ((BaseScreen)this.target).resumeFlag > 0) {
         this.target.flashTimer = this.target.flashTimer + 1;
      }

      if (((BaseScreen)this.target).inGame) {
         this.target.plusCount = this.target.plusCount + 1;
      }

   }
}
