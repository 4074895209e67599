/*
 * Holds one tile's face state and grid cell and derives its screen position, with each layer
 * shifted 8 pixels up and left; e.g. cell (4,3) on layer 1 draws at (152,140).
 */
package lanvilor;

class sprite {
	final int xoff=48, yoff=64, dx=28, dy=28, ddx=8, ddy=8; 
	int id, typ, ix, iy, iz, x, y;
	
	public sprite(int nr, int was){
		id=nr;
		typ=was;
		set_koo(0, 0, 0);
	}
	
	public void einschalten(int wastyp){
		typ=wastyp;
	}
	
	public void ausschalten(){
		typ=-1;
	}
	
	public void hilite(){
		if(typ >= 0) typ=typ%36+ 36;
	}
	
	public void normal(){
		if(typ >= 0) typ=typ%36;
	}
	
	public void set_koo(int i_x, int i_y, int i_z){
		ix=i_x;  iy=i_y;  iz=i_z;
		x=ix*dx-iz*ddx+xoff;  y=iy*dy-iz*ddy+yoff;
	}
	
	public int get_x(){
		return ix;
	}
	
	public int get_y(){
		return iy;
	}
	
	public int get_z(){
		return iz;
	}
	
	public int get_typ(){
		return typ;
	}
	
	boolean in_rechteck(int mx, int my){
		// The hit area is the 56×56 tile box with its edges excluded.
		if(mx > x  && mx < (x+2*dx)  &&  my > y  && my < (y+2*dx)) return true; else return false;
	}
	

}
