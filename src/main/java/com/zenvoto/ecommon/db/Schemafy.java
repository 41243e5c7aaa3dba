package com.zenvoto.ecommon.db;

import com.zenvoto.ecommon.db.sqlparser.OldParser;
import com.zenvoto.ecommon.db.sqlparser.statements.CreateSchema;
import com.zenvoto.ecommon.db.sqlparser.statements.CreateSequence;
import com.zenvoto.ecommon.db.sqlparser.statements.CreateTable;
import com.zenvoto.ecommon.db.sqlparser.statements.selects.SchemaExists;
import com.zenvoto.ecommon.db.sqlparser.statements.selects.TableExists;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Schemafy is a class to check the existence of database tables and schemas by their DDL dumps and create the missing ones
 */
public class Schemafy implements Runnable
{
	/**
	 * Looked up on every call rather than held in a static field.
	 */
	private static Logger logger() { return Logger.getLogger(Schemafy.class.getName()); }
	private String jdbcURL;
	private String username;
	private String password;
	private List<String> searchFolders;
	private List<String> structures;
	private static final String PROPERTIES_FILE = "Schemafy.properties";
	/**
	 * @return jdbcURL
	 */
	public String getJdbcURL() { return jdbcURL; }
	/**
	 * @param jdbcURL jdbcUrl
	 */
	public void setJdbcURL(String jdbcURL)
	{
		this.jdbcURL = jdbcURL;
	}
	/**
	 * @return password
	 */
	public String getPassword() { return password; }
	/**
	 * @param password password
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}
	/**
	 * @return searchFolders
	 */
	public List<String> getSearchFolders() { return searchFolders; }
	/**
	 * @param searchFolders searchFolders
	 */
	public void setSearchFolders(List<String> searchFolders)
	{
		this.searchFolders = searchFolders;
	}
	/**
	 * @param searchFolders searchFolders
	 */
	public void setSearchFolders(String...searchFolders)
	{
		this.searchFolders = new ArrayList<>(searchFolders.length);
		Collections.addAll(this.searchFolders, searchFolders);
	}
	/**
	 * @return structures list
	 */
	public List<String> getStructures() { return structures; }
	/**
	 * @param structures structures
	 */
	public void setStructures(List<String> structures)
	{
		this.structures = structures;
	}
	/**
	 * @param structures structures
	 */
	public void setStructures(String... structures)
	{
		this.structures = new ArrayList<>(structures.length);
		Collections.addAll(this.structures, structures);
	}
	/**
	 * @return username
	 */
	public String getUsername() { return username; }
	/**
	 * @param username username
	 */
	public void setUsername(String username)
	{
		this.username = username;
	}
	/**
	 * Initializes the object by getting the necessary properties from the {@link Properties} object
	 * @param properties properties
	 */
	public void setProperties(Properties properties)
	{
		// Only keys that are present, here or in the defaults, overwrite a field. Absent keys keep
		// whatever the setters stored.
		if (properties.getProperty("jdbcURL") != null) this.jdbcURL = properties.getProperty("jdbcURL");
		if (properties.getProperty("username") != null) this.username = properties.getProperty("username");
		if (properties.getProperty("password") != null) this.password = properties.getProperty("password");
		// Split on runs of whitespace. Leading whitespace in the value yields an empty first
		// entry. Arrays.asList gives a fixed-size list.
		if (properties.getProperty("searchFolders") != null) this.searchFolders = Arrays.asList(properties.getProperty("searchFolders").split("[ \n\t\r\f]+"));
		if (properties.getProperty("structures") != null) this.structures = Arrays.asList(properties.getProperty("structures").split("[ \n\t\r\f]+"));
	}
	/**
	 * Loops through the specified structures, checks the table, sequence or schema existence by connecting to the data source
	 * and if it is not found, a CREATE TABLE, CREATE SEQUENCE or CREATE SCHEMA statement is executed.
	 */
	public void run()
	{
		// Structures are handled in list order. The first failure throws and the remaining
		// structures are skipped.
		for (String structure: structures)
		{
			Object parse = new OldParser().parse(search(structure));
			if (parse instanceof CreateTable)
			{
				CreateTable createTable = (CreateTable) parse;
				// The schema is created before the table so that a schema-qualified CREATE TABLE
				// can succeed.
				if (createTable.getTable().getSchema() != null)
				{
					checkAndCreate(new SchemaExists(createTable.getTable().getSchema()).toString(), new CreateSchema(createTable.getTable().getSchema()).toString());
				}
				checkAndCreate(new TableExists(createTable.getTable().getName()).toString(), createTable.toString());
			}
			else if (parse instanceof CreateSequence)
			{
				CreateSequence createSequence = (CreateSequence) parse;
				if (createSequence.getName().getSchema() != null)
				{
					checkAndCreate(new SchemaExists(createSequence.getName().getSchema()).toString(), new CreateSchema(createSequence.getName().getSchema()).toString());
				}
				// A sequence is a relation too, so the table check finds it.
				checkAndCreate(new TableExists(createSequence.getName().getName()).toString(), createSequence.toString());
			}
			else
			{
				// Any other parsed statement is executed as its rendered text.
				execute(parse.toString());	
			}
		}
	}
	/**
	 * Opens its own connection per call. The create statement runs only when the check query
	 * returns no row. Any failure is rethrown as RuntimeException, and errors on close are
	 * ignored.
	 */
	private void checkAndCreate(String checkQuery, String createStatement)
	{
		Connection conn = null;
		try
		{
			conn = DriverManager.getConnection(jdbcURL, username, password);
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(checkQuery);
			if (!rs.next())
			{
				logger().info(createStatement);
				stmt.executeUpdate(createStatement);
			}
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
		finally
		{
			if (conn != null)
			{
				try
				{
					conn.close();
				}
				catch (Exception ex)
				{
					// ignore
				}
			}
		}
	}
	/**
	 * Runs one statement on a new connection. Failures are wrapped in RuntimeException.
	 */
	private void execute(String statement)
	{
		Connection conn = null;
		try
		{
			conn = DriverManager.getConnection(jdbcURL, username, password);
			Statement stmt = conn.createStatement();
			logger().info(statement);
			stmt.execute(statement);
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
		finally
		{
			if (conn != null)
			{
				try
				{
					conn.close();
				}
				catch (Exception ex)
				{
					// ignore
				}
			}
		}
	}
	/**
	 * The first search folder, in list order, that contains "<structure>.sql" wins. If no folder
	 * has the file, a RuntimeException wrapping FileNotFoundException is thrown. FileReader
	 * decodes with the platform default charset.
	 */
	private Reader search(String structure)
	{
		try
		{
			File file = null;
			for (String searchFolder : searchFolders)
			{
				File test = new File(searchFolder, structure + ".sql");
				if (test.exists())
				{
					file = test;
					break;
				}
			}
			if (file == null) throw new FileNotFoundException(structure);
			return new FileReader(file);
		}
		catch (FileNotFoundException fnfEx)
		{
			throw new RuntimeException(fnfEx);
		}
	}
	/**
	 * @param args command line arguments
	 */
	public static void main(String[] args)
	{
		Schemafy schemafy = new Schemafy();
		schemafy.setProperties(initProperties(args));
		schemafy.run();
	}
	/**
	 * Initializes and returns a {@link Properties} by loading properties either from files given as command line arguments
	 * or from the default file {@value #PROPERTIES_FILE} (command line arguments are of higher priority if both exist).
	 * System properties override all of them.
	 * @return Properties object loaded from file
	 */
	private static Properties initProperties(String[] args)
	{
		Properties p = new Properties();
		try
		{
			// The default file is resolved against the working directory and loaded first.
			if (new File(PROPERTIES_FILE).exists())
			{
				try (InputStream in = new BufferedInputStream(new FileInputStream(PROPERTIES_FILE)))
				{
					p.load(in);
				}
			}
			for (String arg: args)
			{
				// Arguments that are not existing files are skipped. Each loaded file is layered
				// over the previous properties as defaults, so later files take priority.
				if (new File(arg).exists())
				{
					Properties temp = new Properties(p);
					try (InputStream in = new FileInputStream(arg))
					{
						temp.load(in);
					}
					p = temp;
				}
			}
		}
		catch (IOException ioEx)
		{
			// On a read error the message is printed and loading continues with whatever was
			// already read.
			System.err.println(String.format("Error while reading properties file %s:", PROPERTIES_FILE));
			ioEx.printStackTrace(System.err);
		}
		// Every system property is copied in last and overrides the file values. Keys are cast to
		// String.
		for (Map.Entry<Object, Object> entry: System.getProperties().entrySet())
		{
			p.setProperty((String) entry.getKey(), entry.getValue().toString());
		}
		return p;
	}
}
