package open.webservice;

import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;

import open.unreal.service.ServiceException;

public class ClientFactory
{
	static Map<String, ClientSource> connectionPools = new Hashtable<String, ClientSource>(
			2, 0.75f);

	/**
	 * get client source from pool by source name
	 * 
	 * @param source
	 * @return
	 */
	public static synchronized ClientSource lookup(String source)
	{
		return connectionPools.get(source);
	}

	/**
	 * create and bind the client source to client factory
	 * 
	 * @param name - the assigned name of the client source
	 * @param config - the configuration of the client source
	 * @return
	 * @throws NameAlreadyBoundException
	 * @throws ClassNotFoundException
	 * @throws NamingException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws ServiceException
	 * @throws IllegalArgumentException
	 * @throws SecurityException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 */
	public static synchronized ClientSource bind(String name,
			ClientConfig config) throws NameAlreadyBoundException,
			ClassNotFoundException, NamingException, IllegalAccessException,
			InstantiationException, ServiceException,
			IllegalArgumentException, SecurityException,
			InvocationTargetException, NoSuchMethodException
	{
		// The pool is initialised before it is stored, so a failing initClient leaves any existing
		// binding in place. An existing source under the same name is replaced without being
		// closed; rebind closes it first.
		ClientSource source = new ClientSource(config);
		source.initClient();
		connectionPools.put(name, source);
		return source;
	}

	/**
	 * create and bind the client source to client factory,and rebind if it is
	 * existed
	 * 
	 * @param name - the assigned name of the client source
	 * @param config - the configuration of the client source
	 * @throws NameAlreadyBoundException
	 * @throws ClassNotFoundException
	 * @throws NamingException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws ServiceException
	 * @throws IllegalArgumentException
	 * @throws SecurityException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 */
	public static synchronized ClientSource rebind(String name,
			ClientConfig config) throws NameAlreadyBoundException,
			ClassNotFoundException, NamingException, IllegalAccessException,
			InstantiationException, ServiceException,
			IllegalArgumentException, SecurityException,
			InvocationTargetException, NoSuchMethodException
	{
		try
		{
			// unbind swallows its own failures, so a new source is always bound.
			unbind(name);
		}
		catch (Exception e)
		{
		}
		return bind(name, config);
	}

	/**
	 * delete the client source from client factory
	 * 
	 * @param name
	 */
	public static synchronized void unbind(String name)
	{
		try
		{
			// An unknown name makes lookup return null. That exception and any close failure are
			// swallowed, so the entry is always removed.
			lookup(name).close();
		}
		catch (Exception e)
		{
		}
		connectionPools.remove(name);
	}

	/**
	 * close all the client sources maintained by client factory
	 * 
	 * @throws ServiceException
	 */
	public static synchronized void close() throws ServiceException
	{
		// If one pool's close throws, the remaining pools stay open and the map is not cleared.
		for (ClientSource ds : connectionPools.values())
			ds.close();
		connectionPools.clear();
	}
}
