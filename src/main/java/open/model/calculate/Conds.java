/*
 * Holds a named group of CompareValue conditions and renders them as text, for example
 * total(a:1,b:2) for a group named total with two conditions.
 */
package open.model.calculate;

import java.util.List;

import open.model.search.CompareValue;

/**
 * 一组合计条件
 */
public class Conds {
	private List<CompareValue> conds = null;
	private String name = null;
	public Conds(List<CompareValue> conds,String name){
		this.conds = conds;
		this.name = name;
	}
	public List<CompareValue> getConds(){
		return this.conds;
	}
	public String getName(){
		return this.name;
	}
	public String toString(){
		StringBuilder bf = new StringBuilder(name == null ? "" : name);
		bf.append("(");
		for(CompareValue c : conds){
			bf.append(c.getFieldName()).append(":").append(c.getValue()).append(",");
		}
		// Removes the comma left after the last condition. With an empty list the last character
		// is the opening parenthesis, so the text stays as name().
		if(bf.substring(bf.length()-1, bf.length()).equals(",")){
			bf = bf.deleteCharAt(bf.length()-1);
		}
		bf.append(")");
		return bf.toString();
	}
}
