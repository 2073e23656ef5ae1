/*
 * Starts the prepared right-side video message; posted to the UI thread by
 * RightMessageVideoPreparedListener.
 */
package adapter;

class RightMessageVideoStartRunnable implements Runnable {
    final RightMessageVideoPreparedListener preparedListener;

    RightMessageVideoStartRunnable(RightMessageVideoPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override
    public void run() {
        preparedListener.clickListener.holder.rightMessageVideoView.start();
    }
}
