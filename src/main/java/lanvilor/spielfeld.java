/*
 * Draws the game in a Swing panel, choosing by aktscreen between the board (0), the remaining
 * tiles sorted by face (1), help (2) and a title (any other value). A tiled background is drawn
 * once into the offscreen image bima and copied at each paint. Tile images come from ima, indexed
 * directly by a tile's typ, so highlighted types 36–71 pick the second image set. After each
 * paint, the preferred size of mama.zwischenlager is set from get_xmax/get_ymax, which for the
 * board use the extent measured while drawing it.
 */
package lanvilor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

class spielfeld extends JPanel{
	
	public static final long serialVersionUID = 1L;
	
	final int cmax=36, sxmax=1280, symax=960;
	int axmax=800, aymax=600, dx=28, dy=28;
	String bildpfad;
	Color color_bg=new Color(  0,  0,  0,128),
		  color_rahmen=new Color(  0,  0, 96);
	/**
	 * ima holds the 36 face images at 0–35 and their highlighted variants at index plus 36.
	 */
	Image bgima, ima[]= new Image[cmax*2];
	BufferedImage bima=new BufferedImage(sxmax, symax, BufferedImage.TYPE_INT_ARGB);
	Graphics gb=bima.getGraphics();
	int aktscreen=-1;
	main mama;
	spiel p_game;
	Font font=new Font(Font.SANS_SERIF, Font.BOLD, 14);
	FontMetrics metrics=getFontMetrics(font);
	
	public spielfeld(main papa){
		setLayout(new BorderLayout());
		mama=papa;
		p_game=mama.my_spiel;
		init_data();
	}
	
	public void set_screen(int s) { aktscreen=s; }

	public void set_background(String bgname){
		bgima=hole_bild(bildpfad+"backgrounds/"+bgname);
		int x, y, bbx=bgima.getWidth(null), bby=bgima.getHeight(null);
		for(y=0; y<symax; y+=bby){
			for(x=0; x<sxmax; x+=bbx){
				gb.drawImage(bgima, x, y, null);
			}
		}
	}
	
	public void set_tileset(String tilename){
		for(int i=0; i<cmax; i++){
			// '#' is replaced by the face index, e.g. "adv_#.gif" gives "adv_5.gif" and, for the
			// highlighted set, "adv_5a.gif".
			ima[i]=hole_bild(bildpfad+"tilesets/"+tilename.replace("#", i+""));
			ima[i+cmax]=hole_bild(bildpfad+"tilesets/"+tilename.replace("#", (i+"a")));
		}
	}
	
	public int get_xmax(){
		int m=0;
		switch(aktscreen){
		case 0: m=axmax; break;
		// With 28-pixel cells this is 36*28-2*28 = 952 wide; the height case below gives 24*28-56
		// = 616.
		case 1: m=spiel.xmax*spiel.stein[0].dx-2*spiel.stein[0].dx; break;
		case 2: m=640; break;
		default: m=720;
		}
		return m;
	}
	
	public int get_ymax(){
		int m=0;
		switch(aktscreen){
		case 0: m=aymax; break;
		case 1: m=spiel.ymax*spiel.stein[0].dx-2*spiel.stein[0].dx; break;
		case 2: m=480; break;
		default: m=520;
		}
		return m;
	}
	
	void init_data(){
		bildpfad="/"+mama.get_kennung()+"/images/";
		set_background("leder.jpg");
		set_tileset("adv_#.gif");
	}
	
	@Override
	public void paintComponent (Graphics g){
		g.setColor(Color.black); 
		g.fillRect(0, 0, sxmax, symax);
		g.drawImage(bima, 0, 0, null);
		g.setFont(font);
		switch(aktscreen){
		case 0:
			mach_spielfeld(g);
			break;
		case 1:
			zeige_reste(g);
			break;
		case 2:
			zeige_hilfe(g);
			break;
		default:
			zeige_titel(g);
		}
		// On the board screen this uses axmax/aymax as measured during this paint, so the
		// enclosing size follows the laid-out tiles.
		mama.zwischenlager.setPreferredSize(new Dimension(get_xmax(), get_ymax()) );  mama.zwischenlager.revalidate();
	}
	
	Image hole_bild(String fname){
		Image img=null;
		BufferedImage bi=null;
		try{
			// On IOException the path is printed and null is returned, leaving that image slot
			// empty.
			bi = ImageIO.read(getClass().getResource(fname));
		} catch (IOException e) { 
			System.out.println(fname+" not found or valid");
			return img;
		}
		img=bi;
		return img;
	}
	
	void mach_spielfeld(Graphics g){
		// Starts from a 520×400 minimum and grows to each live tile's x+100 and y+100 (3·28 +
		// 2·8), leaving margin beyond the 56-pixel tile. Tiles are drawn in index order, so a
		// later tile covers an earlier one where they overlap.
		axmax=520; aymax=400;
		for(int i=0; i<p_game.maxsprites; i++){
			if(p_game.stein[i].typ >= 0){
				g.drawImage(ima[p_game.stein[i].typ], p_game.stein[i].x, p_game.stein[i].y, null);
				int xx=p_game.stein[i].x+3*p_game.stein[i].dx+2*p_game.stein[i].ddx;
				int yy=p_game.stein[i].y+3*p_game.stein[i].dy+2*p_game.stein[i].ddy;
				if(axmax < xx) axmax=xx;
				if(aymax < yy) aymax=yy;
			}
		}
		g.setColor(color_bg); g.fillRect(8, 0, 632, 28);
		g.setColor(color_rahmen); g.drawRect(8, 0, 632, 28);
		g.setFont(font); g.setColor(Color.yellow);
		g.drawString(mama.langdef.get("RTILES")+": "+p_game.rest +"   "+ p_game.messi , 16 , 18);
	}
	
	void zeige_hilfe(Graphics g){
		g.setColor(color_bg); g.fillRect(16, 16, 560, 400);
		g.setColor(color_rahmen); g.drawRect(16, 16, 560, 400);
		g.setColor(Color.yellow);
		g.drawString(mama.langdef.get("HELP"), 64, 32); g.drawLine(16, 48, 560, 48);
		for(int i=0; i<mama.hilfetext.length; i++){
			g.drawString(mama.hilfetext[i], 32, 80+16*i);
		}
	}
	
	void zeige_titel(Graphics g){
		g.setColor(color_bg); g.fillOval(128, 192, 256, 48);
		g.setColor(color_rahmen); g.drawOval(128, 192, 256, 48);
		g.setColor(Color.yellow);
		g.drawString("Start: Ctrl-N", 192, 208);
		g.drawString(mama.langdef.get("HELP")+": Ctrl-H", 192, 232);
	}
	
	void zeige_reste(Graphics g){
		int i, j, xx=0, yy=0;
		int[] s=sortiere_sprites_nach_typ();
		g.setColor(color_rahmen); g.drawRect(32, 16, 1216, 32);
		g.setColor(Color.yellow);
		g.drawString(mama.langdef.get("RTILES"), 32+32, 32+8);
		for(i=0; i<p_game.maxsprites; i++){
			j=s[i];
			if(p_game.stein[j].typ >= 0){
				// Live tiles are laid out 16 per row at 56-pixel steps; removed tiles, which sort
				// first with typ -1, are skipped.
				g.drawImage(ima[p_game.stein[j].typ], 16+xx*dx*2, 64+yy*dy*2, null);
				xx++;
				if(xx >= 16){ xx=0; yy++; }
			}
		}
	}
	
	int[] sortiere_sprites_nach_typ(){
		int max=p_game.maxsprites, i, j, abst, tausch, s[]=new int[max];
		for(i=0; i<max; i++) s[i]=i;
		abst=(int)Math.floor(max/2);
		// The gap is halved only after a pass with no swaps, so the loop ends once a gap-1 pass
		// swaps nothing and s then orders indices by ascending typ; highlighted types sort after
		// all plain faces.
		while(abst>0){  // shell sort
			tausch=0;
			for(i=0; i<max-abst; i++){
				if(p_game.stein[s[i]].typ > p_game.stein[s[i+abst]].typ){
					j=s[i];  s[i]=s[i+abst];  s[i+abst]=j;  tausch=1;
				}
			}
			if(tausch==0) abst=(int)Math.floor(abst/2);
		}
		return s;
	}
}
