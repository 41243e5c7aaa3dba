package com.zenvoto.ecommon.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Random;
import java.util.logging.Logger;

/**
 * TestDatabase creates a temporary database by fetching structures from *.sql files by using the Schemafy class
 * on a given data source URI. Used to automate unit testing on database objects.
 */
public class TestDatabase
{
	private static Logger logger() { return Logger.getLogger(TestDatabase.class.getName()); }
	private String jdbcURL;
	private String username;
	private String password;
	private Schemafy schemafy;
	private long timeout;
	private int attemptsLeft;
	private String tempDatabase;
	private String tempURI;
	public TestDatabase(String jdbcURL, String username, String password, String...structures)
	{
		schemafy = new Schemafy();
		timeout = 1000L;
		// The retry budget is shared by all close calls: up to 30 attempts, 1000 ms apart (about
		// 30 s).
		attemptsLeft = 30;
		// A random database name per instance, starting with a letter.
		tempDatabase = "z" + Math.abs(new Random().nextInt());
		this.jdbcURL = jdbcURL;
		this.username = username;
		this.password = password;
		schemafy.setUsername(username);
		schemafy.setPassword(password);
		schemafy.setStructures(structures);
	}
	/**
	 * @return successfully create database's URI or null if create() was not called or close() has been successfully called
	 */
	public String getURL() { return tempURI; }
	/**
	 * @return password to the datasource
	 */
	public String getPassword() { return password; }
	/**
	 * @return username to the datasource
	 */
	public String getUsername() { return username; }
	/**
	 * @param folders relative paths to Schemafy search folders
	 */
	public void setSearchFolders(String...folders)
	{
		schemafy.setSearchFolders(folders);
	}
	/**
	 * Creates a temporary database a given URI. The URI should NOT contain a database name.
	 */
	public void create()
	{
		Connection connection = null;
		try
		{
			connection = DriverManager.getConnection(jdbcURL, username, password);
			Statement statement = connection.createStatement();
			logger().info("CREATE DATABASE " + tempDatabase);
			statement.executeUpdate("CREATE DATABASE " + tempDatabase);
			String tempURI = this.jdbcURL.substring(0, this.jdbcURL.lastIndexOf('/') + 1) + tempDatabase;
			schemafy.setJdbcURL(tempURI);
			schemafy.run();
			// Set only after schemafy succeeds. close() drops the database only when this is
			// non-null.
			this.tempURI = tempURI;
		}
		catch (SQLException sqlException)
		{
			throw new RuntimeException(sqlException);
		}
		finally
		{
			try
			{
				// If opening the connection failed, connection is null here and the resulting
				// exception is ignored.
				connection.close();
			}
			catch (Exception ex)
			{
				// ignore
			}
		}
	}
	/**
	 * Creates a connection to the temporary database
	 * @return the connection
	 * @throws SQLException if error occurs
	 */
	public Connection getConnection() throws SQLException
	{
		// Before a successful create, or after close, the URL is null.
		return DriverManager.getConnection(this.tempURI, this.username, this.password);
	}
	/**
	 * Deletes the temporary database by the specified datastore URI
	 */
	public void close()
	{
		// Does nothing unless create completed and no drop has succeeded since.
		if (this.tempURI == null)
		{
			return;
		}
		boolean deleted = false;
		// Each SQLException costs one attempt and a pause before the next try.
		while (!deleted && attemptsLeft > 0)
		{
			Connection connection = null;
			try
			{
				connection = DriverManager.getConnection(this.jdbcURL, this.username, this.password);
				Statement statement = connection.createStatement();
				statement.executeUpdate("DROP DATABASE " + tempDatabase);
				this.tempURI = null;
				deleted = true;
				connection.close();
			}
			catch (SQLException sqlException)
			{
				try
				{
					if (connection != null)
					{
						connection.close();
					}
				}
				catch (SQLException sqlEx)
				{
				}
				try
				{
					Thread.sleep(timeout);
				}
				catch (InterruptedException inEx)
				{
				}
				// Never reset. Once the budget is used up, later close calls return without
				// trying, and tempURI stays set.
				attemptsLeft--;
			}
		}
	}
}
