/*
 * Runs the board logic: a size by size grid of Cells in Field, a chain the player picks in
 * Selection with its Field indices in Sel_Pos, and three distinct target numbers. replace removes
 * the chain, slides the cells above it down and adds new cells that fall in from above each
 * column; Selection and Sel_Pos are filled together before it is called.
 */
package galvelia.game;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class Engine {

	/**
	 * The separate targets. Should be standard 3.
	 */
	public int[] Targets = new int[3];
	private Random random = new Random();
	
	private float cell_width;

	public float field_width;
	public int size;
	public int count;
	public PointF Corner;
	
	public ArrayList<Cell> Field = new ArrayList<Cell>();
	public ArrayList<Cell> Selection = new ArrayList<Cell>();
	public ArrayList<Integer> Sel_Pos = new ArrayList<Integer>();
	
	public Engine(int size_, float scr_w_, float scr_h_, PointF Corner_, float field_width_) 
	{
		size = size_;
		count = size * size;
		
	    field_width = field_width_;
	    
		Corner = Corner_;
			
		reset(size);
	}	
	
	/**
	 * cell_width is field_width / size, e.g. 600 / 5 = 120, and goes to every Cell built
	 * afterwards.
	 */
	public void reset(int resized)
	{
		size = resized;
		count = size * size;
		
		cell_width = field_width / size;
		
		Field.clear();
		Selection.clear();
		Sel_Pos.clear();
		
		// Populate field matrix randomly
		for (int i = 0; i < count; i++) 
		{ Field.add(getCell(i % size, i / size)); }
		
		Targets[0] = getNum();
		Targets[1] = getNum();
		Targets[2] = getNum();
		
		while(Targets[1] == Targets[0]) Targets[1] = getNum();
		
		while(Targets[2] == Targets[1] || Targets[2] == Targets[0]) Targets[2] = getNum();
		
	}
	
	private Cell getCell(int x_, int y_)
	{
		return new Cell(x_, y_, random.nextInt(9) + 1, getRanColor(), cell_width, Corner);
	}
	
	/**
	 * Returns 0 when ran is at most 0.4, 1 up to 0.8 and 2 above that, so about 40%, 40% and 20%.
	 */
	private int getRanColor()
	{
		int res = 0;
	
		float ran = random.nextFloat();
					
			if(ran > 0.4f) res++;
			if(ran > 0.80f) res++;	
			
		return res;
	}
	
	public int sumSelection()
	{
		int sel_size = Selection.size();
		int sum = 0;
		
		for(int i = 0; i < sel_size; i++)
		{
			sum += Selection.get(i).num;
		}
		
		return sum;
	}
	
	/**
	 * An empty selection accepts any cell. Otherwise the cell must match the last cell's colour,
	 * touch it (diagonals included) and not already be selected.
	 */
	public boolean canAdd(Cell in)
	{
		boolean res = true;
		int next = 0, sel_size = Selection.size();
		
		if (sel_size > 0)
		{
			Cell last = Selection.get(sel_size - 1);
			
			res = (in.color == last.color && Math.abs(in.x - last.x) <= 1 && Math.abs(in.y - last.y) <= 1);
			
			while(next < sel_size)
			{
				if (in.x == Selection.get(next).x && in.y == Selection.get(next).y) res = false;
				next++;
			}
		}
		
		return res;
	}

	public void replace()
	{
		int[] add_cells = new int[size]; //array for tracking removed cells per column
		for(int i = 0; i < size; i++) add_cells[i] = 0;
		
		// Fill add_cells
		int t = Selection.size();
		for( int i = 0; i < t; i++)
		{
			int column = Selection.get(i).x;
			add_cells[column]++;
		}
		
		// Set new row and position
		// Move cells down when selected cells lie below them in the same column
		t = Field.size();
		for(int i = 0; i < t; i++)
		{
			under(Field.get(i));
		}
		
		// Add new cells
	    for(int i = 0; i < size; i++)
	    {
	    	for(int j = 0; j < add_cells[i]; j++)
	    	{
	    		// New cells start above the board; with size 5 and two removed in column i, they
	    		// begin at rows 5 and 6 and slide to 3 and 4.
	    		Cell c = getCell(i, size + j);
	    		c.setTarget(c.y - add_cells[i]);
	    		Field.add(c);
	    	}
	    }
		
	    // Sort positions for deletion (reversed for stack form)
	    Collections.sort(Sel_Pos);
	    Collections.reverse(Sel_Pos);
	    
	    // Remove selection from Field
	    t = Sel_Pos.size();
	    for (int i = 0; i < t; i++)
	    {
	    	Field.remove(Sel_Pos.get(i).intValue());
	    }
	    
	}
	
	/**
	 * Counts the selected cells in the same column with a smaller y (nearer Corner) and moves the
	 * cell down by that many rows; selected cells themselves are not moved.
	 */
	private void under(Cell in)
	{
		int sel_size = Selection.size(), down = 0; boolean in_selection = false;
		
		for(int i = 0; i < sel_size; i++)
		{
			if(!in_selection)
			{
				if (Selection.get(i).x == in.x)
				{
					if (Selection.get(i).y == in.y)
					{
						in_selection = true;
					}
					else if (Selection.get(i).y < in.y)
					{
						down++;
					}
				}
			}
		}
		
		if(!in_selection && down != 0) in.setTarget(in.y - down);
	}

	/**
	 * The new target differs from all three current ones, including the one it replaces.
	 */
	public void setNum(int pos) {
		int res = getNum();
		
		while(res == Targets[0] || res == Targets[1] || res == Targets[2] )
		{ // not in current targets
			res = getNum();
		}
		
		Targets[pos] = res;
		
	}
	
	private int getNum()
	{
		return (random.nextFloat() > 0.7 ? random.nextInt(10) + 16 : random.nextInt(6) + 10); // 16..25 with 30% chance, otherwise 10..15
	}	
	
}
