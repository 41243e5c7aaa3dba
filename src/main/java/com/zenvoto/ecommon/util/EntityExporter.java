/*
 * Deep-copies a graph of Identifiable entities so the copy can be changed apart from the persisted
 * originals. create instantiates the class that declares Identifiable, records the pair in cache
 * or unsaved, then copy pairs each public get/is method with a matching public setter on the new
 * object. Identifiable values recurse through create, lists are rebuilt with copied Identifiable
 * items, and all other values are assigned by reference. One exporter keeps its caches across
 * calls, so repeated create calls return the same copies.
 */
package com.zenvoto.ecommon.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.persistence.Basic;
import javax.persistence.FetchType;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

/*
 * Scope and limitations:
 * This class is a generic object walker and copier which traverses an entity representation
 * along the persistent fields and creates a copy. The copy can be modified without having impact 
 * on persistence storage until merged into the leading entity object reference in the persistence 
 * layer.
 * 
 * Since we rely on JPA persistence this implementation must take 
 * persistence into account.
 * 
 */
public class EntityExporter {
	/**
	 * When false, getters whose JPA fetch type is LAZY are skipped, so those properties keep
	 * whatever the new object's constructor set.
	 */
	private boolean includeLazy;
	
	private static Logger logger() {
		return Logger.getLogger(EntityExporter.class.getName());		
	}

	/**
	 * Copies made so far, keyed by exportable class and then by id. Shared references and cycles
	 * map to one copy, and recursion stops. Entities of the same class with equal ids are treated
	 * as one. Entities without an id (not yet persisted) are kept apart in unsaved, each by itself.
	 */
	Map<Class, Map<Long, Object>> cache = new HashMap<Class, Map<Long, Object>>();

	/**
	 * Keyed by reference identity, so unsaved entities that are equal by equals() still get
	 * separate copies.
	 */
	Map<Object, Object> unsaved = new IdentityHashMap<Object, Object>();

	public EntityExporter( boolean includeLazy ) {
		this.includeLazy = includeLazy;
	}
	
	@SuppressWarnings("unchecked")
	public <T extends Identifiable> T create( T toCopy ) {
		try {
			if ( isCached( toCopy ) ) {
				return (T) getCached( toCopy );				
			}
			
			// The copy's type is the nearest class that itself declares Identifiable, not the
			// runtime class; a subclass instance is copied as that parent type.
			Class clazz = getExportableParent( toCopy.getClass());
			Object obj = clazz.newInstance();
			// Caching before copy ends recursion on cycles. If A's child B points back to A,
			// create(A) caches A'. Copying B then calls create(A), which finds A' and returns it,
			// so B'.parent is A' rather than a new copy.
			cache( toCopy, obj );
			
			copy( toCopy, (T)obj );
			
			return (T)obj;
			
		} catch ( IllegalAccessException iaEx ) {
			throw new RuntimeException( iaEx );
		} catch ( InstantiationException iEx ) {
			throw new RuntimeException( iEx );
		}
	}

	public boolean isCached( Object obj ) {
		if ( ((Identifiable)obj).getId() == null ) {
			return unsaved.containsKey( obj );
		}
		Class clazz = getExportableParent( obj.getClass() );
		if ( cache.containsKey( clazz ) ) {
			Long id = ((Identifiable)obj).getId();
			return cache.get( clazz ).containsKey( id ); 
		}
		return false;
	}
	
	public Object getCached( Object obj ) {
		if ( ((Identifiable)obj).getId() == null ) {
			return unsaved.get( obj );
		}
		Class clazz = getExportableParent( obj.getClass() );
		if ( cache.containsKey( clazz ) ) {
			Long id = ((Identifiable)obj).getId();
			if (  cache.get( clazz ).containsKey( id ) ) {
				return cache.get( clazz ).get( id );
			}
		}
		return null;
	}
	
	public void cache( Object toCopy, Object value ) {
		if ( ((Identifiable)toCopy).getId() == null ) {
			unsaved.put( toCopy, value );
			return;
		}
		Class clazz = getExportableParent( toCopy.getClass() );
		if ( ! cache.containsKey( clazz ) ) {
			cache.put( clazz, new HashMap<Long,Object>() );
		}
		Long id = ((Identifiable)toCopy).getId();
		cache.get( clazz ).put( id, value );
	}
	
	@SuppressWarnings("unchecked")
	public <T extends Identifiable> void copy( T from, T to ) {
		/*
		 * iterate over all readable local/inherited fields
		 */
		try {
			for ( Method getter : getStoredReadMethods( from, includeLazy ) ) {
				Method setter;
				// Lookup uses the getter's exact return type, so a setter taking a different type
				// is not found and the property is skipped.
				if ( ( setter = getStoredSetter( to, fieldNameFromGetter( getter ), new Class []{ getter.getReturnType() } ) ) != null ) {
					Object originalValue = getter.invoke( from );
					// A null source value leaves the target's constructed value untouched.
					if ( originalValue == null ) {
						continue;
					}
					Class clazz = originalValue.getClass();
					Object newValue;				
					
					if ( getExportableParent( clazz ) != null ) {
						newValue = create( (Identifiable) originalValue );
						
					} else if ( isList( clazz ) ) {
						newValue = new ArrayList();
						// The loop reads a snapshot of the source list; null and non-Identifiable
						// items go into the new list as the same references.
						List originalList = new ArrayList( (List)originalValue );
						for ( int index = 0; index < originalList.size(); index++ ) {
							Object obj = originalList.get( index );
							
							Class itemClazz = obj == null ? null : obj.getClass();
							if ( itemClazz != null && getExportableParent( itemClazz ) != null ) {
								((List) newValue).add(  create( (Identifiable) obj ) );
							} else {
								logger().fine( String.format( "clazz: %s, itemClazz: %s", clazz, itemClazz ));
								((List) newValue).add( (T)obj );
							}
						}
						
					} else {
						// Anything else, such as a Set, Map or Date, is shared with the source
						// rather than copied.
						logger().fine( String.format( "clazz: %s", clazz ));
						newValue = originalValue;						
					}						
					setter.invoke( to, newValue );								
				}
			}
		} catch ( IllegalAccessException iaEx ) {
			throw new RuntimeException( iaEx );
		} catch ( InvocationTargetException itEx ) {
			throw new RuntimeException( itEx );
		} catch ( ConcurrentModificationException cmEx ) {
			throw cmEx;
		}
	}
	
	
	/**
	 * Walks up the superclasses and returns the first class whose directly declared interfaces
	 * include Identifiable, or null. A class that implements only a subinterface of Identifiable
	 * yields null.
	 */
	public Class getExportableParent( Class clazz ) {
		do {
			for (Class iface : clazz.getInterfaces() ) {
				if ( iface.equals( Identifiable.class )) {
					return clazz;
				}
			}
			clazz = clazz.getSuperclass();
		} while ( clazz != null );
		return null;
	}
	
	/**
	 * Only interfaces declared directly by clazz are checked. ArrayList matches, but a class that
	 * inherits List from a superclass does not, and its value is then shared by reference.
	 */
	public boolean isList( Class clazz ) {
		for (Class iface : clazz.getInterfaces() ) {
			if ( iface.equals( List.class )) {
				return true;
			}
		}
		return false;
	}
	
	

	
	
	private <T> Iterable<Method> getStoredReadMethods( T object, boolean includeLazy ) {
		Collection<Method> methodCollection = new ArrayList<Method>();
		
		// Starts at the exportable class and stops before Object, so getClass is never collected.
		Class clazzy = getExportableParent( object.getClass() );
		do {
      Method [] methods = clazzy.getDeclaredMethods();
			
			for( Method m : methods ) {
				if ( !isGetterMethod( m ) ) {
					continue;
				}
				if ( m.getAnnotation( Transient.class ) != null ) {
					continue;
				}
				if ( (! includeLazy) && isLazy( m ) ) {
					continue;
				}
				methodCollection.add( ( m ) );
			}
			clazzy = clazzy.getSuperclass();
			
		} while ( clazzy != null && ! clazzy.equals(Object.class) );		

		//unmodifiable collection
		return  Collections.unmodifiableCollection( methodCollection );
	}
	
	
	private String fieldNameFromGetter( Method getter ) {
		String fieldName = null;
		
		// Strips the prefix and lowercases the next character: getFirstName gives firstName and
		// isActive gives active. A bare get or is gives null.
		if ( getter.getName().startsWith( "get" ) && getter.getName().length() > 3) {
			fieldName = Character.toLowerCase( getter.getName().charAt( 3 ) ) + 
					( getter.getName().length() > 4 ? getter.getName().substring( 4 ) : "" );

		} else if ( getter.getName().startsWith( "is" ) && getter.getName().length() > 2) {
			fieldName = Character.toLowerCase( getter.getName().charAt( 2 ) ) +
  				( getter.getName().length() > 3 ? getter.getName().substring( 3 ) : "" );

		}
		return fieldName;
	}
	
	
	/*
	 * Returns the public setter for the given field name, or null if there is none.
	 */
	private <T> Method getStoredSetter( T object, String fieldName, Class []parameterTypes ) {
		Method returnMethod = null;
		try {
			// Names shorter than 2 characters are rejected, so getX (field x) never gets a setter
			// and that property is not copied.
			if (fieldName == null || fieldName.length() < 2) {
				return null;
			}
			String setterName = String.format( "set%s", Character.toUpperCase( fieldName.charAt( 0 )) + fieldName.substring( 1 ));
			returnMethod = object.getClass().getMethod(setterName, parameterTypes);
			if ( returnMethod != null && ! Modifier.isPublic( returnMethod.getModifiers() )) {
				returnMethod = null;
			}
		
		}  catch ( NoSuchMethodException nsmEx ) {
			returnMethod = null;
		}
		return returnMethod;
	}
	
	private boolean isGetterMethod( Method method ) {
		return ( method.getName().startsWith( "get" ) ||  method.getName().startsWith( "is" ) ) &&
				Modifier.isPublic( method.getModifiers() );
	}
	
	
	private boolean isLazy( Method method ) {
		Annotation annotation;

		// Only the first annotation found is checked, in the order OneToMany, ManyToOne,
		// ManyToMany, Basic. Under JPA defaults, OneToMany and ManyToMany are LAZY. OneToOne is
		// not checked, so it is never treated as lazy.
		if ( ( annotation =  method.getAnnotation( OneToMany.class ) ) != null ) {
			OneToMany oneToMany = (OneToMany) annotation;
			if ( oneToMany.fetch() == FetchType.LAZY ) {
				return true;
			}
						
		} else if ( ( annotation =  method.getAnnotation( ManyToOne.class ) ) != null ) {
			ManyToOne manyToOne = (ManyToOne) annotation;
			if ( manyToOne.fetch() == FetchType.LAZY ) {
				return true;
			}
			
		} else if ( ( annotation =  method.getAnnotation( ManyToMany.class ) ) != null ) {
			ManyToMany manyToMany = (ManyToMany) annotation;
			if ( manyToMany.fetch() == FetchType.LAZY ) {
				return true;
			}

		} else if ( ( annotation =  method.getAnnotation( Basic.class ) ) != null ) {
			Basic basic = (Basic) annotation;
			if ( basic.fetch() == FetchType.LAZY ) {
				return true;
			}

		}
		return false;
	}
	
}
