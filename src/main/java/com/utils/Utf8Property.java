/*
 * Reads, edits and writes a UTF-8 key=value file through the Map interface while keeping comments,
 * blank lines and line order. load turns each line into a PropertyEntry kept in lines, and indexes
 * keyed entries in keys, where a later duplicate replaces the earlier one. put and remove work on
 * keys and set changed; save writes lines back, each as its original text unless its value was
 * edited, then appends keys added by put. saveIfChanged writes only if something changed since the
 * last load or save.
 */
package com.utils;

import com.google.common.base.Preconditions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utf8Property implements Map<String,String>{

	private static class PropertyEntry {

		private String key;
		private String value;
		private String escapedValue;

		
		/**
		 * Text written by save: the raw line for loaded entries, or built lazily from key and
		 * escaped value; setKey and setValue clear it so the next write reflects the edit.
		 */
		private String line;


		public PropertyEntry(String key,String value){
			setKey(key);
			setValue(value);
		}

		/**
		 * Splits the trimmed line at the first '=' only, so "a=b=c" gives key "a" and value "b=c",
		 * and spaces around '=' stay in key and value. Empty lines and lines starting with '#'
		 * keep a null key and are only written back; any other line without '=' throws
		 * IllegalArgumentException.
		 */
		public PropertyEntry(String line){
			this.line = line;
			final String[] parts = line.trim().split("\\=",2);

			if(parts.length>0 && parts[0].length()>0 && parts[0].charAt(0)!='#'){
				Preconditions.checkArgument(parts.length == 2, "Bad property format "+line);
				this.key = parts[0];
				this.value = StringEscapeUtils.unescapeJava(parts[1]);
			}
		}

		@Override
		public boolean equals(Object obj) {
			if(!(obj instanceof PropertyEntry )){
				return false;
			}
			final PropertyEntry e = (PropertyEntry)obj;
			// Includes the line, so two comment lines, both with null key and value, compare by
			// their text.
			return Objects.equals(getKey(),e.getKey()) && Objects.equals(getValue(),e.getValue()) && Objects.equals(getLine(),e.getLine());
		}
		
		@Override
		public int hashCode() {
			return Objects.hash(getKey(),getValue(),getLine());
		}
		
		public String getEscapedValue() {
			if(escapedValue==null){
				escapedValue = StringEscapeUtilsExt.escapeJava(value);
			}
			return escapedValue;
		}

		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
			this.line = null;
		}
		public String getLine(){
			if(line == null){
				line = getKey()+"="+getEscapedValue();
			}
			return line;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
			this.escapedValue = null;
			this.line = null;
		}

		public void write(BufferedWriter outw) throws IOException {
			outw.write(getLine());
		}

		@Override
		public String toString() {
			return "PropertyEntry [key=" + key + ", value="
					+ value + "]";
		}

	}
	private static final Logger logger = LoggerFactory.getLogger(Utf8Property.class);

	/**
	 * Entries created by put never enter this list; save writes them after these lines each time.
	 */
	private List<PropertyEntry> lines = new LinkedList<>();

	private Map<String,PropertyEntry> keys = new LinkedHashMap<String, Utf8Property.PropertyEntry>();

	private boolean changed;

	public Utf8Property(){

	}

	public Utf8Property(InputStream in) throws IOException{
		load(in);
	}

	public void load(InputStream in) throws IOException {
		final BufferedReader inr = new BufferedReader(new InputStreamReader(in,StandardCharsets.UTF_8));
		String line;

		final List<PropertyEntry> newlines = new LinkedList<>();
		final Map<String,PropertyEntry> newkeys = new LinkedHashMap<String, Utf8Property.PropertyEntry>();

		// Parsing into fresh collections and swapping only after the loop leaves the previous
		// content and flag untouched if reading or parsing throws; the stream is not closed here.
		while((line=inr.readLine())!=null){
			final PropertyEntry pentry = new PropertyEntry(line);
			newlines.add(pentry);
			if(pentry.getKey()!= null){
				newkeys.put(pentry.getKey(), pentry);
			}
		}

		lines = newlines;
		keys = newkeys;
		changed = false;
	}

	public boolean isChanged(){
		return changed;
	}
	
	public void saveIfChanged(OutputStream out) throws IOException{
		if(!changed){
			logger.debug("Saving properties unnecessary.");
			return;
		}
		save(out);
	}

	public void save(OutputStream out) throws IOException{
		final BufferedWriter outw = new BufferedWriter(new OutputStreamWriter(out,StandardCharsets.UTF_8));

		// Keys that have a line are removed from this copy during the first loop, leaving only
		// those created by put: after loading "a=1" and put("b","2"), save writes "a=1" and then
		// "b=2".
		final Map<String,PropertyEntry> tempkeys = new LinkedHashMap<>(keys);
		for(PropertyEntry e : lines){
			e.write(outw);
			tempkeys.remove(e.getKey());
			outw.newLine();
		}

		//write the properties added by the program in insertion order at the end of the file
		for(PropertyEntry e : tempkeys.values()){
			e.write(outw);
			outw.newLine();
		}

		// Flushed but not closed, so out stays open for the caller.
		outw.flush();
		changed = false;
	}

	public String getProperty(String key){
		return get(key);
	}

	public String setProperty(final String key,final String value){
		return put(key,value);
	}

	@Override
	public void clear() {
		keys.clear();
		lines.clear();
		// Set even when already empty; the next save writes no lines.
		changed = true;
	}

	@Override
	public boolean containsKey(Object key) {
		return keys.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		if(value instanceof String){
			for(PropertyEntry prope : keys.values()){
				if(value.equals(prope.getValue())){
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public Set<java.util.Map.Entry<String, String>> entrySet() {
		// Entries of a new TreeMap sorted by key, so edits through the returned set do not reach
		// this object.
		final Map<String,String> ret = new TreeMap<>();
		for(Entry<String, PropertyEntry> e :keys.entrySet()){
			ret.put(e.getKey(), e.getValue().getValue());
		}
		return ret.entrySet();
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof Utf8Property )){
			return false;
		}
		final Utf8Property o = (Utf8Property)obj;
		// Compares lines in order, so the same keys and values with comments moved are unequal.
		return lines.equals(o.lines) && keys.equals(o.keys);
	}

	@Override
	public int hashCode() {
		int val = 0;
		val += lines.hashCode();
		val += keys.hashCode()*3;
		return val;
	}
	
	@Override
	public String get(Object key) {
		Preconditions.checkNotNull(key, "Key must not be null");
		
		final PropertyEntry pentry = keys.get(key);
		if(pentry==null){
			return null;
		}
		return pentry.getValue();
	}

	@Override
	public boolean isEmpty() {
		return keys.isEmpty();
	}

	@Override
	public Set<String> keySet() {
		// A view of the keys; removing through it drops the key's lines and marks the content
		// changed, as remove does.
		return new AbstractSet<String>() {
			@Override
			public Iterator<String> iterator() {
				final Iterator<String> it = keys.keySet().iterator();
				return new Iterator<String>() {
					private String current;

					@Override
					public boolean hasNext() {
						return it.hasNext();
					}

					@Override
					public String next() {
						current = it.next();
						return current;
					}

					@Override
					public void remove() {
						it.remove();
						changed = true;
						// Drops every line of the key last returned by next, as remove(Object)
						// does.
						lines.removeIf(e -> current.equals(e.getKey()));
					}
				};
			}

			@Override
			public boolean contains(Object key) {
				return keys.containsKey(key);
			}

			@Override
			public int size() {
				return keys.size();
			}
		};
	}

	@Override
	public String put(String key, String value) {
		Preconditions.checkNotNull(key, "Key must not be null");
		// A new key gets an entry in keys only, with a null value, so the comparison below marks
		// it changed; put("a","x") when "a" already holds "x" returns "x" and leaves changed
		// false.
		final PropertyEntry prope =  keys.computeIfAbsent(key, propkey -> new PropertyEntry(propkey, null));
		String oldVal = prope.getValue();
		if(!value.equals(oldVal)){
			changed = true;
			prope.setValue(value);
		}
		return oldVal;
	}

	@Override
	public void putAll(Map<? extends String, ? extends String> map) {
		// Each pair goes through put, so a null key throws after the earlier pairs are already
		// stored.
		map.forEach(this::put);
	}

	@Override
	public String remove(Object key) {
		Preconditions.checkNotNull(key, "Key must not be null");
		final PropertyEntry prope =  keys.remove(key);
		String oldVal = null;
		if(prope!=null){
			changed = true;
			oldVal = prope.getValue();
			// Every line of the key goes, so an earlier line of a duplicate key does not come back.
			lines.removeIf(e -> key.equals(e.getKey()));
		}
		return oldVal;
	}

	@Override
	public int size() {
		return keys.size();
	}

	@Override
	public Collection<String> values() {
		// A HashSet, so two keys with the same value give one element, in no file order.
		final HashSet<String> ret = new HashSet<>();
		for(PropertyEntry e: keys.values()){
			ret.add(e.getValue());
		}
		return ret;
	}

	@Override
	public String toString() {
		return "Utf8Property"+ keys.values().toString();
	}
}
