/*
 * Runnable whose run builds the main window by calling main.init_gui.
 */
package lanvilor;

final class InitGuiTask implements Runnable {
            public void run() {
                main.init_gui();
            }
        }
