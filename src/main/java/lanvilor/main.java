/*
 * Entry point and shell of the game. On the Swing event thread it reads game.ini from the working
 * directory, loads language-dependent labels, help text and option lists from classpath resources,
 * builds the frame and menu bar, applies the chosen pattern, tileset, background and sound to the
 * shared spiel and spielfeld objects, and starts a game. Every menu item reports through one
 * ActionListener to buttonklick, which maps its action command to an index in commands and
 * dispatches. Mouse presses on the field go through klick to spiel. All state is static, and
 * load_config must run before init_gui and set_options because both read the tables it fills.
 */
package lanvilor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class main
{
    final static String gname="LanviLor";
    final static String kenn="lanvilor";
    /**
     * buttonklick dispatches on the index into this array, so the order must stay fixed: "quit" at
     * index 6 selects case 6. The entries "patterns", "tileset", "background" and "lang" are sent
     * with a "-n" suffix that carries a list index.
     */
    final static String[] commands={"neu","alt","cont","zeigezug","zeigerest",
            "savesettings","quit","patterns",
            "tileset","background","sound","hilfe","about","back","lang"
    };
    final static String datenpfad="lanvilor/data/";
    final static String configfile="game.ini";
    /**
     * Chosen from game.ini and defaulting to "deu"; it is built into every resource file name,
     * e.g. "lang_deu.def".
     */
    static String lang;
    static String[] langtext;
    static String[] hilfetext;
    /**
     * One line per choice, split on commas: field 0 is the name shown in the menus, and field 1 is
     * the value handed to spiel or spielfeld.
     */
    static String[] background,tileset,pattern;
    /**
     * Maps keys such as "GAME" or "NEW" to menu labels. It is filled by load_config, and a key it
     * lacks gives a null label.
     */
    static Hashtable<String, String> langdef=new Hashtable<String,String>();
    /**
     * Index into commands of the last dispatched command, or -1 when nothing matched.
     */
    static int kommando=-1;
    
    static int patternid=0; //Index im Muster-Array
    static int tileid=0; //Index im Kartensatz
    static int backgroundid=0; //Index im Hintergrund
    static int soundid=0; // >0 -> ja

    static JFrame frame=new JFrame(gname);
    static JCheckBoxMenuItem sou_on=new JCheckBoxMenuItem("Sound");
    /**
     * Assigned only in mach_menubar, so it stays null until the menu bar is built.
     */
    static JMenuItem zugback;
    static JScrollPane jsp=new JScrollPane();
    /**
     * Holds the game panel at the field's fixed size, so the scroll pane shows scrollbars when the
     * window is smaller than the field.
     */
    static JPanel zwischenlager=new JPanel();
    /**
     * Static initializers run in textual order, so self exists before it is passed to the
     * spielfeld and spiel constructors below.
     */
    static main self=new main();
    static spielfeld gamepanel=new spielfeld(self);
    static spiel my_spiel = new spiel(self);
    
    /**
     * A single listener shared by every menu item; it tells the items apart only by their action
     * command.
     */
    static ActionListener alist=new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            buttonklick(e);
        }
    };
    /**
     * Registered on gamepanel, so the coordinates are relative to the field and not to the frame.
     */
    static MouseAdapter mausdap = new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
            klick(e.getX(), e.getY());
        }
    };


    /**
   * main
   *
   * @param argv String[]
   */
    public static void main(String[] argv) {
        // Config loading, window building and the first game all run on the event dispatch thread.
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    // load_config must come first, because the menu labels, the option submenus
                    // and set_options all read what it loads.
                    load_config();
                    init_gui();
                    set_options();

                    gamepanel.set_screen(0);
                    // Screen 0 is the playing screen, the same one the game commands select before
                    // they act.
                    my_spiel.neu(true);
                }
            }
        );
    } // main

    static String get_kennung() {
        return kenn;
    }

    static String get_spielname() {
        return gname;
    }

    /**
     * Returns field 0 of the selected entry; for an entry "A,b" it returns "A".
     */
    static String get_pattname() {
        String[] lz=pattern[patternid].split(",");
        return lz[0];
    }

    static String get_backname() {
        String[] lz=background[backgroundid].split(",");
        return lz[0];
    }

    static String get_tilename() {
        String[] lz=tileset[tileid].split(",");
        return lz[0];
    }

    /**
   * popup
   *
   * @param msg String
   */
    static void popup(String msg) {
        JOptionPane.showMessageDialog(null,msg,"Info:",JOptionPane.INFORMATION_MESSAGE);
    } // popup

    /**
     * Writes the same five keys that load_config reads and replaces the whole of game.ini. The
     * stored values are list indices, not names.
     */
    static void save_options() {
        String ssav="";
        ssav+="lang="+lang+"\n";
        ssav+="soundon="+soundid+"\n";
        ssav+="background="+backgroundid+"\n";
        ssav+="pattern="+patternid+"\n";
        ssav+="tileset="+tileid+"\n";
        savefile(configfile,ssav);
    }

    /**
   * load_pattern
   *
   * @param patt String
   * @return int[][]
   */
    int[][] load_pattern(String patt) {
        int[][] ipatt=new int[spiel.maxsprites][3];
        String[] cd=new String[3];
        String[] lz=get_lines(datenpfad+patt);

        for (int a=0;a<lz.length;a++) {
            cd=lz[a].split(",");
            ipatt[a][0]=Integer.parseInt(cd[0]);
            ipatt[a][1]=Integer.parseInt(cd[1]);
            ipatt[a][2]=Integer.parseInt(cd[2]);
        }
        return ipatt;
    } // load_pattern

    /**
   * init_gui
   */
    static void init_gui() {
        // Clicks are taken from the game panel itself, not from the scroll pane.
        gamepanel.addMouseListener(mausdap);
        // Spielfeld vorgeben
        gamepanel.setPreferredSize(new Dimension(gamepanel.sxmax,gamepanel.symax));
        // CENTER in a BorderLayout makes the game panel fill the holder.
        zwischenlager.setLayout(new BorderLayout());
        zwischenlager.add(gamepanel,BorderLayout.CENTER);
        // Giving the holder the field's size lets the viewport report the full size, so the
        // 800x600 frame scrolls as needed.
        zwischenlager.setPreferredSize(new Dimension(gamepanel.sxmax,gamepanel.symax));

        // Scrollpane
        jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        jsp.setViewportView(zwischenlager);


        // Closing the window ends the process directly, without passing through aufraeumen.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // mach_menubar reads langdef and the three option lists, so load_config must already have
        // run.
        frame.setJMenuBar(mach_menubar());

        frame.add(jsp, BorderLayout.CENTER);

        frame.setSize(800, 600);
        frame.setVisible(true);

    } // init_gui

    /**
   * mach_menubar
   *
   * @return JMenubar
   */
    static JMenuBar mach_menubar() {
        JMenuBar jmenb=new JMenuBar();
        // The 32-pixel horizontal gap spaces the four top-level menus apart.
        jmenb.setLayout(new FlowLayout(FlowLayout.LEFT,32,0));

        // Menue Spiel
        JMenu jmen=new JMenu(langdef.get("GAME"));
        jmenb.add(jmen);
        // Menue Optionen
        JMenu jme2=new JMenu(langdef.get("OPTIONS"));
        jmenb.add(jme2);
        // Menue Spracheinstellungen
        JMenu jme4=new JMenu(langdef.get("LANGUAGE"));
        jmenb.add(jme4);
        // Menue Info
        JMenu jme6=new JMenu(langdef.get("INFO"));
        jmenb.add(jme6);

        // Menueinträge
        JMenuItem jmei;
        // Spiel
        jmei=new JMenuItem(langdef.get("NEW"),KeyEvent.VK_N);
        // The letter serves as both the mnemonic and the Ctrl accelerator, here Ctrl+N for "neu".
        jmei.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,KeyEvent.CTRL_MASK));
        jmei.addActionListener(alist);
        jmei.setActionCommand(commands[0]);
        jmen.add(jmei);
        jmei=new JMenuItem(langdef.get("RESTART"),KeyEvent.VK_V);
        jmei.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V,KeyEvent.CTRL_MASK));
        jmei.addActionListener(alist);
        jmei.setActionCommand(commands[1]);
        jmen.add(jmei);
        jmei=new JMenuItem(langdef.get("CONT"),KeyEvent.VK_F);
        jmei.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,KeyEvent.CTRL_MASK));
        jmei.addActionListener(alist);
        jmei.setActionCommand(commands[2]);
        jmen.add(jmei);
        jmen.addSeparator();
        // Kept in a static field, unlike the other items, so it can be reached after the menu is
        // built.
        zugback=new JMenuItem(langdef.get("BACK"),KeyEvent.VK_B);
        zugback.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B,KeyEvent.CTRL_MASK));
        zugback.setActionCommand(commands[13]); // Back
        zugback.addActionListener(alist);
        jmen.add(zugback);
        jmei=new JMenuItem(langdef.get("MOVES"),KeyEvent.VK_Z);
        jmei.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z,KeyEvent.CTRL_MASK));
        jmei.setActionCommand(commands[3]);
        jmei.addActionListener(alist);
        jmen.add(jmei);
        jmei=new JMenuItem(langdef.get("REST"),KeyEvent.VK_R);
        jmei.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,KeyEvent.CTRL_MASK));
        jmei.setActionCommand(commands[4]);
        jmei.addActionListener(alist);
        jmen.add(jmei);
        jmen.addSeparator();
        jmei=new JMenuItem(langdef.get("QUIT"),KeyEvent.VK_Q);
        jmei.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,KeyEvent.CTRL_MASK));
        jmei.addActionListener(alist);
        jmei.setActionCommand(commands[6]);
        jmen.add(jmei);

        // Optionen
        sou_on.addActionListener(alist);
        // Swing toggles the checkbox before calling the listener, so case 10 reads the new state.
        sou_on.setActionCommand(commands[10]);
        jme2.add(sou_on);

        JMenu jme3=new JMenu(langdef.get("LAYOUT"));
        JMenuItem[] jmp=new JMenuItem[pattern.length];
        String[] cp;
        // One item per pattern line, labeled with field 0 and sending "patterns-a": the third
        // entry sends "patterns-2", which reaches case 7 with jj=2.
        for (int a=0;a<pattern.length;a++) {
            cp=pattern[a].split(",");
            jmp[a]=new JMenuItem(cp[0]);
            jmp[a].addActionListener(alist);
            jmp[a].setActionCommand(commands[7]+"-"+a);
            jme3.add(jmp[a]);
        }
        jme2.add(jme3);
        JMenu jme5=new JMenu(langdef.get("TILES"));
        JMenuItem[] jme5i=new JMenuItem[tileset.length];
        // Same scheme as the patterns, with "tileset-b" routed to case 8.
        for (int b=0;b<tileset.length;b++) {
            cp=tileset[b].split(",");
            jme5i[b]=new JMenuItem(cp[0]);
            jme5i[b].addActionListener(alist);
            jme5i[b].setActionCommand(commands[8]+"-"+b);
            jme5.add(jme5i[b]);
        }
        jme2.add(jme5);
        JMenu jme7=new JMenu(langdef.get("BACKGR"));
        JMenuItem[] jme7i=new JMenuItem[background.length];
        // Same scheme again, with "background-c" routed to case 9.
        for (int c=0;c<background.length;c++) {
            cp=background[c].split(",");
            jme7i[c]=new JMenuItem(cp[0]);
            jme7i[c].addActionListener(alist);
            jme7i[c].setActionCommand(commands[9]+"-"+c);
            jme7.add(jme7i[c]);
        }
        jme2.add(jme7);

        jme2.addSeparator();

        jmei=new JMenuItem(langdef.get("SAVEOPT"),KeyEvent.VK_S);
        jmei.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,KeyEvent.CTRL_MASK));
        jmei.setActionCommand(commands[5]); //Save Settings
        jmei.addActionListener(alist);
        jme2.add(jmei);

        // Sprachmenue
        jmei=new JMenuItem("Deutsch (Neustart erforderlich)");
        // "lang-0" selects "deu" and "lang-1" selects "en". Labels and files are loaded only once,
        // so the choice takes effect at the next start.
        jmei.setActionCommand(commands[14]+"-0");
        jmei.addActionListener(alist);
        jme4.add(jmei);
        jmei=new JMenuItem("English (needs restart)");
        jmei.setActionCommand(commands[14]+"-1");
        jmei.addActionListener(alist);
        jme4.add(jmei);

        // Infomenue
        jmei=new JMenuItem(langdef.get("HELP"),KeyEvent.VK_H);
        jmei.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H,KeyEvent.CTRL_MASK));
        jmei.setActionCommand(commands[11]);
        jmei.addActionListener(alist);
        jme6.add(jmei);
        jmei=new JMenuItem(langdef.get("ABOUT"),KeyEvent.VK_A);
        jmei.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,KeyEvent.CTRL_MASK));
        jmei.setActionCommand(commands[12]);
        jmei.addActionListener(alist);
        jme6.add(jmei);

        return jmenb;

    } // mach_menubar
    /**
   * load_config
   */
    static void load_config() {
        // The file is read from the working directory, not the classpath. A missing file gives "",
        // which splits into one empty line that matches no key, so the defaults stay.
        String[] lz=loadfile(configfile).split("\n");
        String[] cd=new String[2],nam;
        String swc="";
        // Sound and language get defaults here. The three list indices keep their field values, 0
        // at start, when game.ini lacks them.
        soundid=0; // Default: Soundeffekte aus
        lang="deu";
        for (int a=0;a<lz.length;a++) {
            nam=lz[a].split("=");
            // A key with no value falls back to "0": "soundon=" splits to just ["soundon"], so
            // soundid becomes 0. A non-numeric value makes parseInt throw NumberFormatException.
            if (nam.length>1) swc=nam[1]; else swc="0";
            if (nam[0].equals("soundon")) {soundid=Integer.parseInt(swc);}
            else if (nam[0].equals("lang")) {
                lang=swc;
            } else if (nam[0].equals("background")) {backgroundid=Integer.parseInt(swc);}
            else if (nam[0].equals("tileset")) {tileid=Integer.parseInt(swc);}
            else if (nam[0].equals("pattern")) {patternid=Integer.parseInt(swc);}

        }
        // Spracheinstellungen laden:
        lz=get_lines(datenpfad+"lang_"+lang+".def");
        // Each line must be "KEY=text". Only the text between the first and second "=" is kept,
        // and a line with no "=" throws ArrayIndexOutOfBoundsException.
        for (int b=0;b<lz.length;b++) {
            cd=lz[b].split("=");
            langdef.put(cd[0],cd[1]);
        }
        hilfetext=get_lines(datenpfad+"hilfe_"+lang+".txt");

        // Konfig-Text laden
        background=get_lines(datenpfad+"background_"+lang+".lst");
        // Every list line needs at least two comma fields, because set_options and buttonklick
        // read field 1.
        tileset=get_lines(datenpfad+"tileset_"+lang+".lst");
        pattern=get_lines(datenpfad+"pattern_"+lang+".lst");
    } // load_config

    /**
   * set_options
   */
    static void set_options() {

        // The indices from game.ini must lie within their lists, or the array access throws.
        sou_on.setSelected(soundid>0);
        my_spiel.set_sound(soundid>0);
        String[] cd=pattern[patternid].split(",");
        my_spiel.set_pattern(cd[1]);
        cd=tileset[tileid].split(",");
        gamepanel.set_tileset(cd[1]);
        cd=background[backgroundid].split(",");
        gamepanel.set_background(cd[1]);
    } // set_options

    /**
   * get_lines
   *
   * @param fpfad String
   * @return String[]
   */
    static String[] get_lines(String fpfad) {
        // String.split drops trailing empty strings, so the final newline adds no empty line. A
        // missing resource still yields one element, "".
        return loadressource(fpfad).split("\n");
    } // get_lines

    /**
   * loadfile
   *
   * @param fpfad String
   * @return String
   */
    static String loadfile(String fpfad) {
        // Reads the whole file as UTF-8. Because readLine strips "\r\n" as well as "\n", the
        // result always uses "\n".
        String ftext="";
        String ftmp;
        try {
            BufferedReader in=new BufferedReader(new InputStreamReader(new FileInputStream(fpfad),"UTF8"));
            // in is never null here; the loop ends through the break when readLine returns null at
            // end of file.
            while (in!=null) {
                ftmp=in.readLine();
                if (ftmp!=null) ftext+=ftmp+"\n";
                else break;
            }
            in.close();
        } catch (IOException ex) {
            // On failure it returns whatever was read before the error, usually "".
            System.out.println(">>>Could not find "+fpfad+"!\n(Check game.ini)");
        }
        return ftext;
    } // loadfile

    /**
   * loadressource
   *
   * @param fpfad String
   * @return String
   */
    static String loadressource(String fpfad) {
        String ftext="";
        String ftmp;
        InputStream is;
        BufferedReader in;
        try {
            // ClassLoader resource names take no leading slash, so datenpfad starts with
            // "lanvilor/". A missing resource gives null, and the reader constructor then throws
            // the NullPointerException caught below.
            is=main.class.getClassLoader().getResourceAsStream(fpfad);
            // The reader is decoded as UTF-8, matching the encoding savefile writes.
            in=new BufferedReader(new InputStreamReader(is,"UTF8"));
            while (in!=null) {
                ftmp=in.readLine();
                if (ftmp!=null) ftext+=ftmp+"\n";
                else break;
            }
            in.close();
        } catch (NullPointerException ex) {
            System.out.println("Ressource "+fpfad+" not found");
        } catch (IOException ex) {
            System.out.println("Ressource "+fpfad+" not found or faulty!");
        }
        return ftext;
    } // loadressource

    /**
   * savefile
   *
   * @param fpfad String
   * @param text String
   */
    static void savefile(String fpfad,String text) {
        try {
            // FileOutputStream creates the file or truncates an existing one before the text is
            // written.
            BufferedWriter out=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fpfad),"UTF8"));
            out.write(text);
            out.close();
        } catch (UnsupportedEncodingException ex) {
            System.out.println("Sorry, no UTF-8!");
        } catch (IOException ex) {
            System.out.println("Sorry, Could not write "+fpfad);
        }
    } // savefile
    /**
   * buttonklick
   * Reaktion auf Button-Klicks
   *
   * @param e ActionEvent
   */
    public static void buttonklick(ActionEvent e) {
        // jj holds the numeric suffix of a "name-n" command and stays 0 for plain commands.
        int ii,jj=0;
        String[] cd=new String[2];
        kommando=-1;
        // An exact match is tried first, so plain commands such as "neu" resolve without
        // splitting.
        for (ii=0;ii<commands.length;ii++) {
            if (commands[ii].equals(e.getActionCommand())) kommando=ii;
        }
        if (kommando<0) {
            // Otherwise the command is split at "-": "tileset-3" gives ["tileset","3"], so
            // kommando=8 and jj=3. If neither pass matches, kommando stays -1 and the default case
            // runs.
            cd=e.getActionCommand().split("-");
            for (ii=0;ii<commands.length;ii++) {
                if (commands[ii].equals(cd[0])) {
                    kommando=ii;
                    jj=Integer.parseInt(cd[1]);
                }
            }
        }
        switch (kommando) {
        case 6:
            aufraeumen();
            break;
        case 0: //Neu
            // The view switches to the playing screen before the game is reset.
            gamepanel.set_screen(0);
            my_spiel.neu(true);
            break;
        case 1:
            gamepanel.set_screen(0);
            // neu(false) is the "alt" command, the counterpart of neu(true) used for "neu".
            my_spiel.neu(false);
            break;
        case 2: //Beenden der Spielpause
            // War eh nur ein neuer screen
            gamepanel.set_screen(0);
            break;
        case 3: // Züge zeigen ein bis Ende
            gamepanel.set_screen(0);
            my_spiel.zeige_zuege();
            break;
        case 4: // Restliche Steine zeigen
            gamepanel.set_screen(1);
            break;
        case 5: // Save Settings
            save_options();
            break;
        // Changing the pattern starts a new game at once, while tileset and background changes
        // only alter the look.
        case 7: // Setze neues Konfig
            patternid=jj;
            cd=pattern[jj].split(",");
            my_spiel.set_pattern(cd[1]);
            my_spiel.neu(true);
            break;
        case 8: // Setze den Kartensatz
            tileid=jj;
            cd=tileset[jj].split(",");
            gamepanel.set_tileset(cd[1]);
            break;
        case 9: // Setze den Hintergrund
            backgroundid=jj;
            cd=background[jj].split(",");
            gamepanel.set_background(cd[1]);
            break;
        case 10: // Soundeffekte an- oder abschalten
            // soundid is stored as 1 or 0, the same form that save_options writes.
            if (sou_on.isSelected()) soundid=1; else soundid=0;
            my_spiel.set_sound(soundid>0);
            break;
        case 11: // Hilfe
            gamepanel.set_screen(2);
            break;
        case 12: //About
            popup("Java LanviLor\nAutor: tilemaker\nVersion 1.0-int (16.12.2007)");
            break;
        case 13: //Back
            gamepanel.set_screen(0);
            my_spiel.zugback();
            break;
        case 14: //Language
            // Any suffix other than 1 selects German.
            switch (jj) {
            case 1:
                lang="en";
                break;
            default:
                lang="deu";
            }
            // Saved at once, because the new language is used only after a restart.
            save_options();
            break;
        default:
            // Screen -1 is set for any unmatched command.
            gamepanel.set_screen(-1);
        }
        // Every command ends with a repaint, so each change shows at once.
        gamepanel.repaint();
    } // buttonclick

    /**
   * klick
   *
   * @param mx int
   * @param my int
   */
    public static void klick(int mx, int my) {
        // spiel updates the game from the click, then the field is redrawn.
        my_spiel.klick(mx, my);
        gamepanel.repaint();
    } // klick

    /**
   * aufraeumen
   *
   * Sounds schliessen und tschüss...
   */
    public static void aufraeumen() {
        // Closes all sound clips before the process ends.
        my_spiel.zaund.close_soundall();
        System.exit(0);
    }

   
} // main
