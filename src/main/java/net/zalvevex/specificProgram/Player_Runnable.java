/*
 * Runs the assigned Player's record loop on the thread executing it.
 */
package net.zalvevex.specificProgram;

class Player_Runnable implements Runnable
{
      Player player;
      
        @Override
        public void run( ) 
        {
            player.recordLoop();
        }
        
}
