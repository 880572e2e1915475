/*
 * Holds one shared root node, created on first init under a lock and cleared by destroy; getRoot
 * returns null before init or after destroy.
 */
package open.arithmetic.tree.deftree;

import open.arithmetic.tree.TreeException;

/**
 * 树管理器
 *
 */
public class TreeManager { 
	
	private static TreeNode root = null; 
	
	private static Object Lock=new Object();
	
	private TreeManager() {
	} 
	
	/**
	 * 初始化树(程序最开始使用)
	 */
	public static synchronized void init() throws TreeException { 
		synchronized(Lock){
			if (root == null) { 
				root = new TreeNode("root",null);
			}
		}
	} 
	
	/**
	 * 返回树根root 
	 * @return
	 */ 
	public static TreeNode getRoot() { 
		return root; 
	} 
	
	/**
	 * 销毁树(程序最后执行)
	 */
	public static void destroy(){
		synchronized(Lock){
			if(root!=null){
				// Detaches every descendant before the root is dropped.
				root.clearChilds();
			}
			root=null;
		}
	}
}
