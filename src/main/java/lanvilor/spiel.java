/*
 * Holds the state of a tile-matching game with 144 tiles and applies the player's moves to it.
 * Each tile's typ encodes its state: -1 means removed, 0–35 a face, and 36–71 the same face
 * highlighted, so matches compare typ%36. set_pattern places tiles in the grid f, and neu deals or
 * redeals them. klick selects and removes free matching pairs and pushes them onto ulist, and
 * zugback pops them back using the faces saved in typliste. ist_frei decides from f and the live
 * types whether a tile may be taken.
 */
package lanvilor;

class spiel {
	static final int maxsprites=144;
	static final int xmax=36, ymax=24, zmax=8;
	static sprite[] stein= new sprite[maxsprites];
	static int rest=maxsprites; 
	static String messi="";
	static boolean soundon=false;
	
	/**
	 * ulist is the undo stack: ulist[0] holds the count, entries 1..count are tile indices, and
	 * klick always pushes them in pairs. f[x][y][z] holds the tile index plus 1 at its anchor
	 * cell.
	 */
	static int gewaehlt=-1, ulist[]=new int[maxsprites+1], 
			typliste[]=new int[maxsprites], koo[][]=new int[maxsprites][3],
			f[][][]=new int[xmax][ymax][zmax];
	
	main mama;
	soundmodul zaund=new soundmodul();
	
	spiel(main papa){
		mama=papa;
		for(int i=0; i<maxsprites; i++){
			typliste[i]=i%36;  // immer zu 4 gleiche, nur 36 verschiedene
			stein[i]=new sprite(i, typliste[i]);
		}
		// set_pattern overwrites the types assigned just above with groups of four equal faces.
		set_pattern("drache.pat");
	}
	
	/**
	 * With mischen false, the faces saved in typliste are restored unchanged, so the same deal is
	 * replayed; with true, the shuffled faces become the new saved deal.
	 */
	void neu(boolean mischen){
		for(int i=0; i<maxsprites; i++) stein[i].typ=typliste[i];
		if(mischen){
			mischen();
			for(int i=0; i<maxsprites; i++) typliste[i]=stein[i].typ;
		}
		rest=maxsprites; 
		gewaehlt=-1;
		ulist[0]=0; mama.zugback.setEnabled(false);
		for(int i=0; i<maxsprites; i++) stein[i].normal();
		messi=mama.langdef.get("LAYOUT")+": "+mama.get_pattname();
		messi+="   "+mama.langdef.get("TILES")+": "+mama.get_tilename();
		messi+="   "+mama.langdef.get("BACKGR")+": "+mama.get_backname();
	}
	
	void zeige_zuege(){
		boolean gefunden=false;
		int i, j, k;
		loesche_zugliste();
		// loesche_zugliste has just re-highlighted the selected tile; this drops that highlight so
		// only hint pairs show, while gewaehlt keeps its value.
		if(gewaehlt >= 0) stein[gewaehlt].normal();
		for(i=0; i<maxsprites; i++){
			if(stein[i].typ >= 0 && ist_frei(i)){
				k=stein[i].typ %36;
				for(j=0; j<maxsprites; j++){
					if(i!=j && stein[j].typ %36 == k && ist_frei(j)){
						stein[i].hilite();
						stein[j].hilite();
						gefunden=true;
					}
				}
			}
		}
		
		if(gefunden) messi=mama.langdef.get("POSSMOVES")+": ";
		else mama.popup(mama.langdef.get("NOMOVES"));
	}
	
	void loesche_zugliste(){
		for(int i=0; i<maxsprites; i++) stein[i].normal();
		if(gewaehlt >= 0) stein[gewaehlt].hilite();
	}
	
	void zugback(){
		if(ulist[0] > 0){
			// Each undo pops two indices and restores their faces from typliste in unhighlighted
			// form.
			int w=ulist[ulist[0]];  stein[w].typ=typliste[w];  ulist[0]--;
			w=ulist[ulist[0]];  stein[w].typ=typliste[w];  ulist[0]--;
		}
		rest=maxsprites-ulist[0];
		if(ulist[0] < 1) mama.zugback.setEnabled(false);
	}
	
	void klick(int mx, int my){
		int p=-1;
		messi="";
		mama.gamepanel.set_screen(0);
		loesche_zugliste();
		for(int i=0; i<maxsprites; i++){
			// Among free live tiles under the pointer, the one on the highest layer wins; e.g.
			// free hits on layers 0 and 2 give the layer-2 tile.
			if(stein[i].typ >= 0 && stein[i].in_rechteck(mx, my) && ist_frei(i) ){
				if(p < 0) p=i;
				else if (stein[p].iz < stein[i].iz) p=i;
			}
		}
		if(p < 0) return;  // kein freier Stein getroffen
		
		if(gewaehlt < 0){  // nichts gewählt
			stein[p].hilite(); gewaehlt=p;
			if(soundon) zaund.play_sound(0);
		} else if(gewaehlt==p){
			stein[gewaehlt].normal(); gewaehlt=-1;  // Gewählten abwählen
			if(soundon) zaund.play_sound(1);
		} else if(stein[gewaehlt].typ%36 == stein[p].typ%36){
			ulist[0]++;  ulist[ulist[0]]=gewaehlt;
			ulist[0]++;  ulist[ulist[0]]=p;
			stein[gewaehlt].ausschalten();
			stein[p].ausschalten();
			gewaehlt=-1;  rest-=2;
			if(soundon) zaund.play_sound(2);
			// Undo is enabled after every match except the one that empties the board.
			if(rest > 0)  mama.zugback.setEnabled(true);
			else if(soundon) zaund.play_sound(3);
		} else {  // verschiedene Steine geklickt
			stein[gewaehlt].normal();
			gewaehlt=-1;
			if(soundon) zaund.play_sound(1);
		}
	}

	void set_sound(boolean b) { soundon=b; }
	
	boolean ist_mitsound() { return soundon; }
	
	void set_pattern(String fspec){
		int i, x, y, z, typ=0;
		for(z=0; z<zmax; z++){
			for(y=0; y<ymax; y++){
				for(x=0; x<xmax; x++){
					f[x][y][z]=0;
				}
			}
		}
		koo=mama.load_pattern(fspec);
		for(i=0; i<maxsprites; i++){
			stein[i].set_koo(koo[i][0], koo[i][1], koo[i][2]);
			// Tiles 0–3 get face 0, tiles 4–7 face 1, and so on up to tiles 140–143 with face 35.
			stein[i].typ=typ;  if(i%4==3) typ++;
			// Storing i+1 keeps 0 free to mean an empty cell.
			f[koo[i][0]][koo[i][1]][koo[i][2]]=i+1;
		}
	}
	
	void mischen(){
		int i, j, t;
		for(i=0; i<maxsprites; i++){
			// Math.random() lies in [0,1), so j falls in 0..143.
			j=(int)Math.floor(maxsprites*Math.random() % maxsprites);
			t=stein[i].typ;  stein[i].typ=stein[j].typ;  stein[j].typ=t;
		}
	}
	
	boolean ist_frei(int i){
		boolean hin_rechts=true, hin_lks=true, ist_frei=true;
		int zz=stein[i].iz, x=stein[i].ix, y=stein[i].iy;
		// A tile spans two cells each way from its anchor, so any live tile anchored within one
		// cell of x and y on the layer above overlaps it; the top layer has nothing above.
		if(zz<zmax-1) {
			if(f[x][y][zz+1]>0 && stein[f[x][y][zz+1]-1].typ>=0) ist_frei=false;
			if(x>0 && f[x-1][y][zz+1]>0 && stein[f[x-1][y][zz+1]-1].typ>=0){ ist_frei=false;}
			if(x<xmax-1 && f[x+1][y][zz+1]>0 && stein[f[x+1][y][zz+1]-1].typ>=0) ist_frei=false;
			if(ist_frei && y>0) {
				if(f[x][y-1][zz+1]>0 && stein[f[x][y-1][zz+1]-1].typ>=0) ist_frei=false;
				if(x>0 && f[x-1][y-1][zz+1]>0 && stein[f[x-1][y-1][zz+1]-1].typ>=0) ist_frei=false;
				if(x<xmax-1 && f[x+1][y-1][zz+1]>0 && stein[f[x+1][y-1][zz+1]-1].typ>=0) ist_frei=false;		
			}
			if(ist_frei && y<ymax-1) { 
				if(f[x][y+1][zz+1]>0 && stein[f[x][y+1][zz+1]-1].typ>=0) ist_frei=false;
				if(x>0 && f[x-1][y+1][zz+1]>0 && stein[f[x-1][y+1][zz+1]-1].typ>=0) ist_frei=false;
				if(x<xmax-1 && f[x+1][y+1][zz+1]>0 && stein[f[x+1][y+1][zz+1]-1].typ>=0) ist_frei=false;	
			}
		}
		
		if(!ist_frei) return false;
		
		// am Rand gilt die Seite als frei
		if(x>1) {
			// Side neighbours sit two cells away on the same layer with y up to one off; e.g. a
			// tile at (4,3) is blocked left by a live tile anchored at (2,2) and right by one at
			// (6,4), and it is free if either side is open.
			if(f[x-2][y][zz]>0 && stein[f[x-2][y][zz]-1].typ>=0) hin_lks=false;
			if(y>0 && f[x-2][y-1][zz]>0 && stein[f[x-2][y-1][zz]-1].typ>=0) hin_lks=false;
			if(y<ymax-1 && f[x-2][y+1][zz]>0 && stein[f[x-2][y+1][zz]-1].typ>=0) hin_lks=false;
		}
		if(x<xmax-2) {
			if(f[x+2][y][zz]>0 && stein[f[x+2][y][zz]-1].typ>=0)  hin_rechts=false;
			if(y>0 && f[x+2][y-1][zz]>0 && stein[f[x+2][y-1][zz]-1].typ>=0) hin_rechts=false;
			if(y<ymax-1 && f[x+2][y+1][zz]>0 && stein[f[x+2][y+1][zz]-1].typ>=0) hin_rechts=false;
		}
		return hin_rechts || hin_lks;
	}
}
