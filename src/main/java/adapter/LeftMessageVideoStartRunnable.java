/*
 * Starts the prepared left-side video message; posted to the UI thread by
 * LeftMessageVideoPreparedListener.
 */
package adapter;

class LeftMessageVideoStartRunnable implements Runnable {
    final LeftMessageVideoPreparedListener preparedListener;

    LeftMessageVideoStartRunnable(LeftMessageVideoPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override
    public void run() {
        preparedListener.clickListener.holder.leftMessageVideoView.start();
    }
}
