/*
 * Holds activity listeners in a public ArrayList that callers iterate directly; Add keeps
 * duplicates, and Remove drops only the first equal entry.
 */
package melratec.rusdk.rucore;

import java.util.ArrayList;
import java.util.List;

// List of activity listeners

public class RuActivityListenerList 
{
	public List<RuActivityListener>	m_list = new ArrayList<RuActivityListener>();
	
	public RuActivityListenerList()
	{}
	
	public void Add(RuActivityListener toAdd)
	{
		m_list.add(toAdd);
	}		

	public void Remove(RuActivityListener toRemove)
	{
		m_list.remove(toRemove);
	}
	
	public void Clear()
	{
		m_list.clear();
	}
	
}
