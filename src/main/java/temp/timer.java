package temp;

import Globals.GlobalData;

/**
 * Shows in GlobalData.message, once a second, how long the relay has been running.
 */
class timer extends Thread {

    public timer() {
        setDaemon(true);
    }

    public void run() {
        long start = System.currentTimeMillis();
        while (true) {
            long s = (System.currentTimeMillis() - start) / 1000;
            GlobalData.message.setText(String.format("Running for %d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
            try {
                sleep(1000);
            } catch (InterruptedException ex) {
                return;
            }
        }
    }
}
