/*
 * Builds and reads fixed-width hierarchical codes made of level segments of codeLength digits,
 * where an all-zero segment is blank. getLevel counts the leading non-blank segments; the other
 * methods cut a code to that prefix, append a zero-padded segment number and refill with blanks to
 * derive parent, first-child and next-sibling codes.
 */
package open.arithmetic.tree.codetree;

public class TreeCodeManamger {
	
	//树节点层次
	public int level=3;
	//树节点编码长度
	public int codeLength=3;
	
	/**
	 * 构造方法(level为树节点最大层次,codeLength为树节点编码长度)
	 * @param level
	 * @param codeLength
	 */
	public TreeCodeManamger(int level,int codeLength){
		this.level=level;
		this.codeLength=codeLength;
	}
	
	/**
	 * 判断两个状态值的层次是否为父子关系(parentCode是父,code是子)
	 * @param parentCode
	 * @param code
	 * @return
	 */
	public boolean isParent(String parentCode,String code){
		String minCode=getMinCode(parentCode);
		if(code.indexOf(minCode)==0){
			// With level 3 and codeLength 3, "001000000" is the parent of "001002000": the prefix
			// "001" matches and the levels are 1 and 2.
			if(getLevel(parentCode)+1==getLevel(code)){
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取根节点状态值
	 * @return
	 */
	public String getRootCode(){
		String rootCode="";
		for(int i=0;i<this.level;i++){
			rootCode+=getBlankCode();
		}
		return rootCode;
	}
	
	/**
	 * 获取下一个节点编码
	 * @param code
	 * @return
	 */
	public String getNextCode(String code){
		// For "001002000" the parent is "001000000", and its prefix "001" plus segment 2+1 padded
		// to "003" gives "001003000".
		String parentCode=getParantCode(code);
		String rtn=getMinCode(parentCode);
		int i=getCurrCodeNum(code);
		i++;
		rtn+=getStrCode(i);
		return getFullCode(rtn);
	}
	
	/**
	 * 获取子节点编码
	 * @param parentCode
	 * @return
	 * @throws Exception
	 */
	public String getChildFirstCode(String parentCode)throws Exception{
		// A code already at the deepest level has no blank segment left for a child.
		if(getLevel(parentCode)==level){
			throw new Exception("Code's level is too high");
		}
		String rtn=getMinCode(parentCode);
		rtn+=getStrCode(1);
		return getFullCode(rtn);
	}
	
	/**
	 * 获取完整编码
	 * @param code
	 * @return
	 */
	public String getFullCode(String code){
		String rtn=code;
		for(int i=getLevel(code);i<level;i++){
			rtn+=getBlankCode();
		}
		return rtn;
	}
	
	/**
	 * 获取不满足长度的最小编码
	 * @param code
	 * @return
	 */
	public String getMinCode(String code){
		return code.substring(0, getLevel(code)*codeLength);
	}
	
	/**
	 * 返回节点(code)的父节点编码
	 * @param code
	 * @return
	 */
	public String getParantCode(String code){
		// Replaces the last non-blank segment with a blank one and keeps the tail after it, so
		// "001002000" gives "001000000".
		String rtn=code.substring(0,(getLevel(code)-1)*codeLength);
		rtn+=getBlankCode();
		rtn+=code.substring(rtn.length(), code.length());
		return rtn;
	}
	
	/**
	 * 获取层次
	 * @param code
	 * @return
	 */
	public int getLevel(String code){
		if(code==null||code.trim().equals("")){
			return 0;
		}
		String Twoblank=getBlankCode()+getBlankCode();
		// A run of two blank segments marks where the filled prefix ends; an offset off a segment
		// boundary means the run began inside a segment, as in "010000000" (offset 2, level 1).
		int len=code.indexOf(Twoblank);
		if(len>=0){
			if(len%codeLength>0){
				return len/codeLength+1;
			}
		}else{
			// Without such a run, at most the final segment is blank, so only it is dropped from
			// the count.
			String last=code.substring(code.length()-codeLength, code.length());
			if(getBlankCode().equals(last)){
				len=code.length()-codeLength;
			}else{
				len=code.length();
			}
		}
		return len/codeLength;
	}
	
	/**
	 * 返回空编码
	 * @return
	 */
	public String getBlankCode(){
		return getRepeatCode("0");
	}
	
	/**
	 * 获取系列重复编码
	 * @param key
	 * @return
	 */
	public String getRepeatCode(String key){
		String blankCode="";
		for(int i=0;i<this.codeLength;i++){
			blankCode+=key;
		}
		return blankCode;
	}
	
	/**
	 * 获取编码num
	 * @param code
	 * @return
	 */
	public String getStrCode(int code){
		String rtn=String.valueOf(code);
		for(int i=rtn.length();i<codeLength;i++){
			rtn="0"+rtn;
		}
		return rtn;
	}
	
	/**
	 * 获取当前编码数字
	 * @param code
	 * @return
	 */
	public int getCurrCodeNum(String code){
		int lvl=this.getLevel(code);
		int rtn=0;
		if(lvl>0){
			String c=code.substring((lvl-1)*codeLength,(lvl)*codeLength);
			rtn=Integer.parseInt(c);
		}
		return rtn;
	}
}
