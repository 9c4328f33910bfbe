/*
 * Turns qualifying entries of a loaded XML model into generated files. generate walks the model's
 * type list and, for each visible entry, fills a SettingsStore through writeClassHeader with
 * header values, locals, exceptions and member rows, then writes one or two files whose text comes
 * from that store. The methods share mutable fields: currentMethod is the entry being written,
 * rowKey picks the row group the field writers fill, and matchedMethod, lineIndex, needsHeader and
 * hasNestedMembers track nested entries pulled in by collectMatchingMethods. The store must be
 * rebuilt with initSettings after each entry, and entries emitted as nested members go into
 * emittedMethods so the main loop skips them. Two index files stay open for the whole run and get
 * one record per visible varargs entry.
 */
package com.dorrotor.janet.genjava;

import com.dorrotor.util.tools.ErrorInfo;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Package-private, and every method besides the constructor and generate is private, so generate
 * is the only operation a caller can start; all intermediate state lives in the instance fields
 * declared at the end of the class.
 */
class JavaStubGenerator
{
	/**
	 * Keeps the model, output root and application for later use; the root is the base for
	 * resolveDirectory and for the two index files that generate opens.
	 */
	public JavaStubGenerator(XmlModelLoader xmlModelLoader, String path, GenJavaApp theApp)
	{
		model = xmlModelLoader;
		outputPath = path;
		app = theApp;

		// Creates the first SettingsStore here, so generate's opening setValue calls have a store
		// to write into; without this call settings would still be null.
		initSettings();
	}
	
	
	/**
	 * Only constructor entries can pass: isConstructor must be set, the declaring class must
	 * contain no '+', and at least one of isSynchronized, isNative, isDeprecated or isVarargs must
	 * be set. Example: a constructor entry declared in Outer+Inner is rejected even with isNative
	 * set. resolveType uses the same test to decide whether a referenced model type is replaced by
	 * a fixed name.
	 */
	private boolean isVisible(MethodInfo member)
	{
		if (member.isConstructor)
		{
			// A '+' in the declaring class marks a nested class, and such entries are never
			// generated on their own.
			if (hasPlusInName(member)) return false;
			if (member.isSynchronized) return true;
			if (member.isNative) return true;
			if (member.isDeprecated) return true;
			if (member.isVarargs) return true;
		}

		return false;
	}

	
	public boolean generate()
	throws ErrorInfo
	{
		// Never changes, so every normal return reports true; failures reach the caller only as
		// ErrorInfo.
		boolean result = true;
		// Declared before the try so the finally block can flush and close whichever writers were
		// opened; its null checks cover failures that happen before a writer exists.
		FileWriter classesByVarargs = null;
		FileWriter interfacesByVarargs = null;
		
		try
		{
			// Add model-level names to the global options:
			settings.setValue(decodeString(""), model.defaultName);
			// These two model-level values are lost whenever initSettings replaces the store,
			// which is why the loop sets them again after each generated entry.
			settings.setValue(decodeString(""), model.defaultNamespace);
			
			app.showMessage(decodeString("") + model.defaultName);
			// The marker file goes into the output root before any generated file or index file is
			// created.
			MarkerFile.writeMarkerFile(outputPath);
			
			// The first index file sits directly in the output root; FileWriter truncates an
			// existing file, so each run starts it afresh with the fixed header lines written
			// next.
			File f1 = new File(outputPath + File.separator + decodeString(""));
			classesByVarargs = new FileWriter(f1);
			classesByVarargs.write(decodeString(""));
			classesByVarargs.write(decodeString(""));
			classesByVarargs.write(decodeString(""));
			classesByVarargs.write(decodeString(""));
			classesByVarargs.write(decodeString(""));
			classesByVarargs.write(decodeString(""));
			classesByVarargs.write(decodeString(""));
			classesByVarargs.write(decodeString(""));
			classesByVarargs.write(decodeString(""));

			// Second index file, opened the same way with its own fixed header; both writers stay
			// open until the finally block.
			File f2 = new File(outputPath + File.separator + decodeString(""));
			interfacesByVarargs = new FileWriter(f2);
			interfacesByVarargs.write(decodeString(""));
			interfacesByVarargs.write(decodeString(""));
			interfacesByVarargs.write(decodeString(""));
			interfacesByVarargs.write(decodeString(""));
			interfacesByVarargs.write(decodeString(""));
			interfacesByVarargs.write(decodeString(""));
			interfacesByVarargs.write(decodeString(""));
			interfacesByVarargs.write(decodeString(""));

			// The type list holds MethodInfo objects, as the cast in the loop requires; any other
			// element type makes the cast throw, which the catch turns into ErrorInfo.
			List types = model.types;
			settings.setValue(decodeString(""), model.defaultPackage);
			
			// A model without a type list still produces both index files, with header and footer
			// but no records.
			if (types != null)
			{
				Iterator typesIt = types.iterator();

				while (typesIt.hasNext())
				{
					// Kept in a field rather than a local because writeClassHeader and every
					// writer it calls read the current entry from currentMethod.
					currentMethod = (MethodInfo) typesIt.next();
					
					// Skip types already written as nested members:
					if (emittedMethods.contains(currentMethod)) continue;
					
					// Write all exportable details:
					if (isVisible(currentMethod))
					{
						// Only visible varargs entries are listed in the index files; each gets
						// one record naming its declaring class and the model's default name, and
						// the same pieces go to both files.
						if (currentMethod.isVarargs)
						{
							classesByVarargs.write(decodeString("") + currentMethod.declaringClass + decodeString("") + model.defaultName + decodeString(""));
							interfacesByVarargs.write(decodeString("") + currentMethod.declaringClass + decodeString("") + model.defaultName + decodeString(""));
						}

						app.showMessage(decodeString("") + currentMethod.name);
							
						// Fills the store with everything this entry's files need; it must run
						// before the write call below, because writeFile copies text out of the
						// store.
						writeClassHeader();

						// Exactly one output routine runs per entry, chosen by priority: isNative
						// first, then isSynchronized, otherwise the plain type routine. An entry
						// with both flags set goes to writeDefaultFiles.
						if (currentMethod.isNative == true)
						{
							writeDefaultFiles();
						}
						else
						if (currentMethod.isSynchronized == true)
						{
							writeGroupFiles();
						}
						else
						{
							writeTypeFiles();
						}
						
						// Discards every value written for this entry, member rows included, so
						// the next entry starts from defaults; the two flags reset next serve the
						// nested-member logic the same way.
						initSettings();
						needsHeader = true;
						hasNestedMembers = false;
		
						settings.setValue(decodeString(""), model.defaultName);
						settings.setValue(decodeString(""), model.defaultNamespace);

						// Skips the progress message below, which is only for entries that
						// isVisible rejects.
						continue;
					}

					// Rejected entries produce no files, only a progress message built from the
					// name and a resource text.
					app.showMessage(decodeString("") + currentMethod.name + " " + GenJavaApp.resources.getString(decodeString("")));
				}		    		
			}
			
			// The footer is written only after the loop finishes; an exception inside the loop
			// jumps to the catch block, and both files are closed without it.
			classesByVarargs.write(decodeString(""));
			classesByVarargs.write(decodeString(""));
			classesByVarargs.write(decodeString(""));
			classesByVarargs.write(decodeString(""));
			classesByVarargs.write(decodeString(""));
			classesByVarargs.write(decodeString(""));
			classesByVarargs.write(decodeString(""));
			classesByVarargs.write(decodeString(""));
			classesByVarargs.write(decodeString(""));
			classesByVarargs.write(decodeString(""));
			classesByVarargs.write(decodeString(""));
			classesByVarargs.write(decodeString(""));
			classesByVarargs.write(decodeString(""));
			classesByVarargs.write(decodeString(""));
			classesByVarargs.write(decodeString(""));
			classesByVarargs.write(decodeString(""));
			
			interfacesByVarargs.write(decodeString(""));
			interfacesByVarargs.write(decodeString(""));
			interfacesByVarargs.write(decodeString(""));
			interfacesByVarargs.write(decodeString(""));
		}
		catch (Exception e)
		{
			// Exceptions caught here are rethrown as ErrorInfo with code 0, keeping the caught
			// exception as the cause.
			throw new ErrorInfo(0, decodeString(""), e);
		}
		finally
		{
			// Runs whether or not the loop failed. An ErrorInfo thrown from here replaces any
			// exception already leaving the try or catch block, as Java does for exceptions thrown
			// inside finally.
			try
			{
				if (classesByVarargs != null)
				{
				    classesByVarargs.flush();
				    classesByVarargs.close();
				}
				if (interfacesByVarargs != null)
				{
				    interfacesByVarargs.flush();
				    interfacesByVarargs.close();
				}
			}
			catch (IOException e)
			{
				throw new ErrorInfo(0, decodeString(""), e);
			}
		}
	
		// Flips the application-wide flowFlag once per completed run, only when the serialization
		// mode is non-zero; a run that threw never reaches this step.
		if (com.dorrotor.util.settingsserialization.SerializationState.mode != 0) GenJavaApp.flowFlag = !GenJavaApp.flowFlag;

		return result;
	}
	
	
	/**
	 * Chosen for entries that are neither native nor synchronized: one file, named by a stored
	 * setting plus a fixed suffix, whose text is read from the store under a fixed key.
	 */
	private boolean writeTypeFiles()
	throws ErrorInfo
	{
		return writeFile
		(
		    settings.getValue(decodeString("")) + decodeString(""),
		    decodeString("")
		);
	}
	
	
	/**
	 * Same pattern as writeTypeFiles with its own name setting, suffix and text key; chosen for
	 * synchronized entries that are not native.
	 */
	private boolean writeGroupFiles()
	throws ErrorInfo
	{
		return writeFile
		(
		    settings.getValue(decodeString("")) + decodeString(""),
		    decodeString("")
		);
	}
	
	
	/**
	 * Native entries get two files. Ignoring the first call's return value loses nothing because
	 * writeFile returns true or throws; if the first write throws, the second file is never
	 * written.
	 */
	private boolean writeDefaultFiles()
	throws ErrorInfo
	{
		writeFile
		(
            settings.getValue(decodeString("")) + decodeString(""),
            decodeString("")
		);
	
		return writeFile
		(
		    settings.getValue(decodeString("")) + decodeString(""),
		    decodeString("")
		);
	}

	
	/**
	 * fileName is relative to a directory derived from a stored setting, and value is a settings
	 * key whose stored text becomes the whole file content.
	 */
	private boolean writeFile(String fileName, String value)
	throws ErrorInfo
	{
		boolean result = true;
		
        FileWriter fileWriter = null;
        File fileLoc = null;
        
		// This local shadows the outputPath field; it already starts with the output root and ends
		// with a separator, as resolveDirectory builds it.
		String outputPath = this.resolveDirectory(settings.getValue(decodeString("")));

		fileLoc = new File(outputPath + File.separator + fileName);

		// mkdirs on the full file path creates missing parent directories and also a directory at
		// the file's own name; the delete below removes that empty leaf directory, or an older
		// file of the same name, so FileWriter can create a fresh regular file. If the leaf cannot
		// be deleted, for example a non-empty directory, FileWriter fails and the catch reports
		// ERROR_CODE_WRITE.
		fileLoc.mkdirs();
		
		if (fileLoc.exists()) fileLoc.delete();

		if (result)
		{
			try
			{
				fileWriter = new FileWriter(fileLoc);
				// Writes the stored text for the key in one call, then flushes and closes the
				// writer before returning.
				fileWriter.write(settings.getValue(value));
				fileWriter.flush();
				fileWriter.close();
			}
			catch (IOException ioe)
			{
				// Reports the I/O failure as ErrorInfo with ERROR_CODE_WRITE, a message naming the
				// relative file, and detail text carrying the exception message and the full path.
				throw new ErrorInfo(ERROR_CODE_WRITE, GenJavaApp.resources.getString(decodeString("")) + decodeString("") + fileName, ioe.getMessage() + decodeString("") + fileLoc);
			}
		}

		return result;
	}
	
	
	/**
	 * Maps a stored type name to a directory below the output root: the name is passed through
	 * resolveTypeName, then each token becomes one directory level. Example: tokens a and b give
	 * the root, a separator, a, a separator, b and a final separator. The result always ends with
	 * a separator, so callers only append a bare file name.
	 */
	private String resolveDirectory(String javaType)
	{
		String resolvedJavaType = resolveTypeName(javaType);

		StringTokenizer javaTypeTokenizer = new StringTokenizer(resolvedJavaType, "");
		StringBuffer buffer = new StringBuffer(outputPath);

		for (; javaTypeTokenizer.hasMoreTokens();)
		{
		    buffer.append(File.separator);
		    buffer.append(javaTypeTokenizer.nextToken());
		}

		// The trailing separator is added even when there are no tokens, so the result is then the
		// root followed by one separator.
		buffer.append(File.separator);
		
		return buffer.toString();
	}
	
	
	private void initSettings()
	{
		// A brand-new store on every call, so nothing from a previous entry survives; generate
		// relies on this for its per-entry reset.
		settings = new SettingsStore();
		
		settings.setValue(decodeString(""), decodeString(""));
		settings.setValue(decodeString(""), decodeString(""));
		settings.setValue(decodeString(""), decodeString(""));
		settings.setValue(decodeString(""), decodeString(""));
		settings.setValue(decodeString(""), decodeString(""));
		settings.setValue(decodeString(""), decodeString(""));
	    settings.setValue(decodeString(""), decodeString(""));
	    settings.setValue(decodeString(""), decodeString(""));
		settings.setValue(decodeString(""), decodeString(""));
		settings.setValue(decodeString(""), decodeString(""));
		settings.setValue(decodeString(""), decodeString(""));
		settings.setValue(decodeString(""), decodeString(""));
		settings.setValue(decodeString(""), decodeString(""));
		settings.setValue(decodeString(""), decodeString(""));
		// The version text is fetched from GenJavaApp on each call.
		settings.setValue(decodeString(""), decodeString("") + GenJavaApp.getVersionText() + decodeString(""));
		// Captures the current time as Date.toString text; because initSettings runs again after
		// every generated entry, later entries can carry a later timestamp than earlier ones.
		settings.setValue(decodeString(""), "" + new Date());
		settings.setValue(decodeString(""), decodeString(""));
		settings.setValue(decodeString(""), decodeString(""));
		settings.setValue(decodeString(""), decodeString(""));
		settings.setValue(decodeString(""), decodeString(""));
		// Rows 0 and 1 of the same row group are pre-filled here, so that group already has two
		// rows before any entry-specific data.
		settings.applyOption(decodeString(""), 0, decodeString(""), decodeString(""));
		settings.applyOption(decodeString(""), 1, decodeString(""), decodeString(""));
	    settings.setValue(decodeString(""), decodeString(""));
	    settings.setValue(decodeString(""), decodeString(""));
	    settings.setValue(decodeString(""), decodeString(""));
	    settings.setValue(decodeString(""), decodeString(""));
	    settings.setValue(decodeString(""), decodeString(""));

		// Each of these four entries stores a LineWrapper built from LINE_WIDTH, three strings,
		// the counts 2, 1 and 1, and a last argument of 4; changing LINE_WIDTH changes all
		// wrappers built from it at once.
		settings.setValue(decodeString(""), decodeString(""),
		new LineWrapper(LINE_WIDTH, new String[] {decodeString(""), decodeString(""), decodeString("")}, new int[] {2, 1, 1}, 4));
		settings.setValue(decodeString(""), decodeString(""),
		new LineWrapper(LINE_WIDTH, new String[] {decodeString(""), decodeString(""), decodeString("")}, new int[] {2, 1, 1}, 4));
		settings.setValue(decodeString(""), decodeString(""),
		new LineWrapper(LINE_WIDTH, new String[] {decodeString(""), decodeString(""), decodeString("")}, new int[] {2, 1, 1}, 4));
		settings.setValue(decodeString(""), decodeString(""),
		new LineWrapper(LINE_WIDTH, new String[] {decodeString(""), decodeString(""), decodeString("")}, new int[] {2, 1, 1}, 4));
		
		settings.setValue(decodeString(""), "");
		settings.setValue(decodeString(""), "");
		settings.setValue(decodeString(""), "");
		settings.setValue(decodeString(""), "");
		
		settings.setValue(decodeString(""), decodeString(""));
		settings.setValue(decodeString(""), decodeString(""));
		settings.setValue(decodeString(""), decodeString(""));
	    
		settings.setValue(decodeString(""), "");
		settings.setValue(decodeString(""), "");
		
		settings.setValue(decodeString(""), decodeString(""));
		settings.setValue(decodeString(""), decodeString(""));
		settings.setValue(decodeString(""), decodeString(""));
		settings.setValue(decodeString(""), decodeString(""));
		settings.setValue(decodeString(""), decodeString(""));
		settings.setValue(decodeString(""), decodeString(""));
		settings.setValue(decodeString(""), decodeString(""));
		settings.setValue(decodeString(""), decodeString(""));
		// A single-string wrapper with count 3 and last argument 4, unlike the three-string ones
		// above.
		settings.setValue(decodeString(""), decodeString(""),
		new LineWrapper(LINE_WIDTH, new String[] {decodeString("")}, new int[] {3}, 4));
	    settings.setValue(decodeString(""), decodeString(""));
	    settings.setValue(decodeString(""), decodeString(""));
	    settings.setValue(decodeString(""), decodeString(""));
	    settings.setValue(decodeString(""), decodeString(""));
		// These two wrappers take two strings with counts 2 and 1 and a last argument of 6 instead
		// of 4.
		settings.setValue(decodeString(""), decodeString(""),
		new LineWrapper(LINE_WIDTH, new String[] {decodeString(""), decodeString("")}, new int[] {2, 1}, 6));
		settings.setValue(decodeString(""), decodeString(""),
		new LineWrapper(LINE_WIDTH, new String[] {decodeString(""), decodeString("")}, new int[] {2, 1}, 6));
	    
	    settings.setValue(decodeString(""), decodeString(""));
	    settings.setValue(decodeString(""), decodeString(""));
	    settings.setValue(decodeString(""), decodeString(""));
	    settings.setValue(decodeString(""), decodeString(""));
	    settings.setValue(decodeString(""), decodeString(""));
	    settings.setValue(decodeString(""), decodeString(""));
	    settings.setValue(decodeString(""), decodeString(""));
	    settings.setValue(decodeString(""), "");
	}

	
	/**
	 * Splits s into tokens, replaces each token found in MAPPED_NAMES by its mapped value, and
	 * joins the results in order. Example: tokens p and q, where only q maps to r, give pr. Input
	 * with no tokens returns result as first assigned. A null s makes StringTokenizer throw
	 * NullPointerException, so callers check or supply non-null text.
	 */
	private String resolveTypeName(String s)
	{
		String result = "";

		StringTokenizer tokenizer = new StringTokenizer(s, "");

		// The loop has no exit condition of its own; it ends only through the return once the
		// tokenizer is exhausted.
		do
		{
			if (!tokenizer.hasMoreTokens())
			{
				// When this check passes, every '+' becomes '.', so a nested form such as A+B
				// turns into A.B.
				if (result.indexOf("") > 0) result = result.replace('+', '.');
				return result;
			}
			
			String key = tokenizer.nextToken();
			if (MAPPED_NAMES.containsKey(key)) key = (String) MAPPED_NAMES.get(key);

			StringBuffer buffer = new StringBuffer().append(result);
			
			// addition is the key itself for the first token and the key again for later ones, so
			// each pass appends exactly one mapped token to result.
			String addition = result;
			if (addition.length() == 0) addition = key;
			else addition = "" + key;
			
			result = buffer.append(addition).toString();
		}
		while (true);
	}

	
	/**
	 * Stores the per-entry header values, then calls writeLocals, writeExceptions and writeMembers
	 * in that order. The closing nested-member cell depends on hasNestedMembers, which
	 * writeMembers can set through writeInstanceField and collectMatchingMethods, so that check
	 * must stay after writeMembers.
	 */
	private void writeClassHeader()
	{
    	StringBuffer buffer = new StringBuffer();
		
		// A missing or empty signature clears three settings instead of filling two; the null test
		// comes first so resolveTypeName never receives null from here.
		if (currentMethod.signature != null && currentMethod.signature.length() > 0)
		{
			settings.setValue(decodeString(""), resolveTypeName(currentMethod.signature));
			settings.setValue(decodeString(""), resolveTypeName(currentMethod.signature) + "");
		}
    	else
    	{			
			settings.setValue(decodeString(""), "");
			settings.setValue(decodeString(""), "");
			settings.setValue(decodeString(""), "");
    	}

		// The entry's name is passed to resolveTypeName without a null check, so every generated
		// entry needs a name.
		settings.setValue(decodeString(""), resolveTypeName(currentMethod.name));
		settings.setValue(decodeString(""), currentMethod.describe());
		
		// The value for this setting is chosen in priority order: a sourceFile that is present and
		// starts with neither excluded prefix wins; otherwise native entries get nothing, and the
		// rest get a fixed text picked by isSynchronized, then not isDeprecated, then not
		// isVarargs, then the remaining case.
		if (currentMethod.sourceFile != null &&
		    currentMethod.sourceFile.startsWith(decodeString("")) == false &&
			currentMethod.sourceFile.startsWith(decodeString("")) == false)
	  	{
			buffer.append(decodeString("") + resolveTypeName(currentMethod.sourceFile));
		}
		else if (!currentMethod.isNative)
		{
			if (currentMethod.isSynchronized == true)
			{
				buffer.append(decodeString(""));
			}
			else if (currentMethod.isDeprecated != true)
			{
				buffer.append(decodeString(""));
			}
			else if (!currentMethod.isVarargs)
			{
				buffer.append(decodeString(""));
			}
			else
			{
				buffer.append(decodeString(""));
			}
		}

		settings.setValue(decodeString(""), buffer.toString());

		// Extra header values only for deprecated entries that are not varargs; the same flag pair
		// gates writeExceptions and the suffix added in writeLocals.
		if (currentMethod.isDeprecated == true)
		{
			if (!currentMethod.isVarargs)
			{
				settings.setValue(decodeString(""), decodeString(""));
				settings.setValue(decodeString(""), "");
			}
		}

		writeLocals();
		
		writeExceptions();
		
		writeMembers();
		
		// Without nested members the header ends here; otherwise one more cell goes into row
		// lineIndex, which writeMethodSignature has already moved past the nested rows.
		if (this.hasNestedMembers == false) return;

		settings.applyOption(decodeString(""), lineIndex, decodeString(""), decodeString(""));
	}

	
	// Emits the nested types declared inside the given type as entries of the current one
	private void collectMatchingMethods(String s)
	{
	    // Scans every model type, earlier ones included, for entries declared in s. A match needs
	    // the current entry and the candidate both to be varargs, the candidate's declaring class
	    // to equal s, and s to begin with the current entry's declaring class. Example: current
	    // class Outer, s Outer+Inner, candidate declared in Outer+Inner, both varargs, is a match.
	    Iterator i = model.types.iterator();
	    
	    while (i.hasNext())
	    {
		    // matchedMethod is a field because writeMethodSignature and buildParameterList read it
		    // instead of taking a parameter.
		    this.matchedMethod = (MethodInfo) i.next();

		    if (!matchedMethod.declaringClass.equals(s)) continue;
		    if (!currentMethod.isVarargs) continue;
		    if (!s.startsWith(currentMethod.declaringClass)) continue;
		    if (!matchedMethod.isVarargs) continue;
		    
		    // Tells writeClassHeader to write its closing nested-member cell.
		    this.hasNestedMembers = true;

			// needsHeader is true once per generated entry, so these two values are written only
			// before the first nested member, even across several scans for the same entry.
			if (this.needsHeader == true)
			{
				settings.setValue(decodeString(""), decodeString(""));
				settings.setValue(decodeString(""), decodeString(""));
			    
			    this.needsHeader = false;
			}
			
			this.writeMethodSignature();
			
			// Recording the entry lets generate's loop skip it; this only takes effect when the
			// entry comes later in the type list, because earlier entries were already processed.
			this.emittedMethods.add(this.matchedMethod);

			// Cleared after each emitted match; when the last candidate does not match, it stays
			// in matchedMethod until the next scan.
			this.matchedMethod = null;
		}
	}

	
	/**
	 * Writes one nested member as row lineIndex: its resolved name and its parameter list.
	 * Incrementing lineIndex afterwards puts the next nested member, and writeClassHeader's
	 * closing cell, on the following row.
	 */
	private void writeMethodSignature()
	{
		settings.applyOption(decodeString(""), lineIndex, decodeString(""), resolveTypeName(matchedMethod.name));

		String value = this.buildParameterList();
		
		settings.applyOption(decodeString(""), lineIndex, decodeString(""), value);
		
		lineIndex++;		
	}
	

	
	/**
	 * Builds the text for matchedMethod's parameters, so it must be called while matchedMethod is
	 * set. Parameters pass the same four filters as in writeMembers: useGenerics set,
	 * compressOutput clear, no '+' in the class prefix or excluded names, and a template not in
	 * RESERVED_WORDS. A null parameter list returns result as first assigned.
	 */
	private String buildParameterList()
	{
		String result = "";
		
	    List thisParams = matchedMethod.parameters;
	    
	    if (thisParams == null) return result;
	    
	    ExportOptions option;
	    
	    for (Iterator it = thisParams.iterator(); it.hasNext(); )
	    {
	    	option = (ExportOptions) it.next();

	    	if (!option.useGenerics) continue;
	    	if (option.compressOutput) continue;
	    	if (this.hasNestedParams(option)) continue;
	    	if (RESERVED_WORDS.contains(option.template)) continue;

	    	// Parameters with includeSource contribute a declaration; the others go through
	    	// emptyText, which ignores its argument.
	    	if (option.includeSource)
	    	{
	    		result += buildDeclaration(option);
	    	}
	    	else
	    	{
	    		result += emptyText(option);
	    	}
	    }
	    
		return result;
	}
	

	
	/**
	 * The returned declaration is assembled from param's describe text and outputDir, then
	 * matchedMethod's declaring class and signature, with fixed text between the parts; header
	 * forms its opening.
	 */
	private String buildDeclaration(ExportOptions param)
	{
		String result = "";
		
		String header = result + decodeString("") + param.describe() + " " + param.outputDir
			+ decodeString("") + decodeString("");

		String declaration = header + decodeString("") + param.describe() + " " + param.outputDir + decodeString("")
			+ decodeString("") + matchedMethod.declaringClass
			+ decodeString("") + matchedMethod.signature + decodeString("")
			+ decodeString("")
			+ decodeString("")
			+ decodeString("")
			+ decodeString("");

		StringBuffer javaBuffer    = new StringBuffer();
		StringBuffer htmlBuffer    = new StringBuffer();
		StringBuffer colorBuffer   = new StringBuffer();
		StringBuffer commentBuffer = new StringBuffer();
		StringBuffer rotorBuffer   = new StringBuffer();

		DisplayOptions item;
		
	    List thisDisabled = param.excludedNames;

	    if (thisDisabled != null)
	    {
		    for (Iterator it = thisDisabled.iterator(); it.hasNext(); )
		    {
		    	item = (DisplayOptions) it.next();

				String mappedName = resolveType(item.fontName);
				String interfaceTypeName = qualifyType(item.fontName, mappedName, item.showTypes, false);
				String arrayBrackets = (String) TYPE_PREFIXES.get(mappedName);
				
			    if (javaBuffer.length() > 0) javaBuffer.append(decodeString(""));

			    javaBuffer.append(mappedName);

			    if (item.showErrors) javaBuffer.append(decodeString(""));

			    javaBuffer.append(" ");
				javaBuffer.append(item.colorScheme);
			    
			    htmlBuffer.append(decodeString("")).append(item.colorScheme).append(decodeString(""));

			    if (colorBuffer.length() > 0)
				{
			    	colorBuffer.append(decodeString(""));
				}
			    
			    colorBuffer.append(interfaceTypeName);
			    
			    if (item.showErrors)
				{
			    	colorBuffer.append(decodeString(""));
				}
			    else if (item.showComments)
			    {
			    	colorBuffer.append(decodeString(""));
			    }
			    
			    if (commentBuffer.length() > 0) commentBuffer.append(decodeString(""));
			    
			    if (arrayBrackets == null || item.showComments == true)
			    {
			    	commentBuffer.append(item.colorScheme);
			    }
			    else
			    {
			    	commentBuffer.append(decodeString("")).append(arrayBrackets).append("").append(item.colorScheme).append("");
			    }
			    
			    if (rotorBuffer.length() > 0) rotorBuffer.append(decodeString(""));
			    rotorBuffer.append("").append(item.fontName).append("");
		    }
	    }

	    if (javaBuffer.length() > 0)
	    {
	    	new StringBuffer().append(javaBuffer).append(decodeString("")).toString();
	    }

		return declaration;
	}
	
	
	private String emptyText(ExportOptions option)
	{
		return "";
	}
	
	
	/**
	 * Writes rows only for deprecated entries that are not varargs. An exception is kept when it
	 * is not excluded, has no '+' in its prefix, and its suffix equals the entry's signature
	 * followed by its name; each kept one fills describe text, resolved type name and separator in
	 * row index. Example: three exceptions, one excluded and two matching, produce rows 0 and 1.
	 */
	private void writeExceptions()
	{
    	int index = 0;

    	if (currentMethod.isDeprecated && !currentMethod.isVarargs)
    	{
		    List theseExceptions = currentMethod.exceptions;

		    if (theseExceptions != null)
		    {
			    for (Iterator i = theseExceptions.iterator(); i.hasNext(); )
			    {
					OptionFlags exceptionClass = (OptionFlags) i.next();

					if (exceptionClass.excluded) continue;
					if (this.isNestedOption(exceptionClass)) continue;

					if (exceptionClass.suffix.equals(currentMethod.signature + "" + currentMethod.name))
					{
						int nameIndex = exceptionClass.prefix.indexOf("");

						String shortExceptionName = this.resolveType(exceptionClass.prefix);

						settings.applyOption(decodeString(""), index, decodeString(""), exceptionClass.describe());
						settings.applyOption(decodeString(""), index, decodeString(""), shortExceptionName);
						settings.applyOption(decodeString(""), index, decodeString(""), exceptionClass.separator);
						
						index++;
					}
				}
		    }
    	}

	    // When no row was written, this setting is explicitly cleared.
	    if (index == 0) settings.setValue(decodeString(""), "");
	}
	

	/**
	 * Lists the entry's locals, only for varargs entries with a non-null list. Names starting with
	 * either excluded prefix are skipped; each remaining name fills row index with its resolved
	 * full name and its short name, and is appended to buffer, whose text is stored at the end.
	 */
	private void writeLocals()
	{
		String shortName = "";
		StringBuffer buffer = new StringBuffer();
		int index = 0;

		settings.setValue(decodeString(""), "");

	    List theseLocals = currentMethod.locals;

	    if (theseLocals != null && currentMethod.isVarargs)
	    {
		    for (Iterator i = theseLocals.iterator(); i.hasNext(); )
		    {
				NameHolder localName = (NameHolder) i.next();
				
				// A skipped name does not advance index, so the kept rows stay numbered from 0
				// without gaps.
				if (localName.text.startsWith(decodeString("")) || localName.text.startsWith(decodeString(""))) continue;

				// The first kept name also stores a LineWrapper under its own key and uses a
				// different leading text from later names, which are appended with a separator
				// form.
				if (buffer.length() <= 0)
				{
					settings.setValue(decodeString(""), decodeString(""),
					new LineWrapper(LINE_WIDTH, new String[] {" "}, new int[] {1}, 4));
					
					buffer.append(decodeString("") + resolveTypeName(localName.text));
				}
				else
				{
					buffer.append(decodeString("") + resolveTypeName(localName.text));
				}
				
				settings.applyOption(decodeString(""), index, decodeString(""), resolveTypeName(localName.text));
				
				// The short name is the text after the last dot. Example: a.b.Base gives Base, and
				// Base without a dot stays Base.
				if (localName.text.lastIndexOf('.') >= 0)
				{
					shortName = localName.text.substring(localName.text.lastIndexOf('.') + 1);
				}
				else
				{
					shortName = localName.text;
				}
				
				settings.applyOption(decodeString(""), index, decodeString(""), shortName);
				
				index++;
			}
	    }

	    // The loop above runs only for varargs entries, so for a deprecated entry that is not
	    // varargs buffer holds nothing but this suffix.
	    if (currentMethod.isDeprecated == true && currentMethod.isVarargs == false)
	    {
	    	buffer.append(decodeString(""));
	    }

	    settings.setValue(decodeString(""), buffer.toString());
	}
	
	
	/**
	 * Writes rows for each member that passes the same filters as buildParameterList.
	 * includeSource members become a pair of rows through writeStaticField and take two index
	 * slots; others take one. Example: member A with includeSource and member B without give A
	 * rows 0 and 1 and B row 2.
	 */
	private void writeMembers()
	{
    	int index = 0;
    	String inherited = null;
    	
	    List theseMembers = currentMethod.parameters;

	    if (theseMembers != null)
	    {
		    for (Iterator it = theseMembers.iterator(); it.hasNext(); )
		    {
				ExportOptions member = (ExportOptions) it.next();
				
				if (member.useGenerics == false) continue;
				if (member.compressOutput == true) continue;
				if (this.hasNestedParams(member)) continue;
				if (RESERVED_WORDS.contains(member.template)) continue;

				// rowKey must be assigned before each writer call, because the writers take the
				// row group from that field rather than from a parameter.
				if (member.includeSource)
				{
					if (currentMethod.isNative)
					{
						rowKey = decodeString("");
						writeStaticField(member, index);
					}
					else
					{
						rowKey = decodeString("");
						writeStaticField(member, index);
					}

					index++;
					index++;
					continue;
				}
				
				// For native entries a member without includeSource is first written by
				// writeInstanceField under this row key, then written again below under the other
				// key at the same index.
				if (currentMethod.isNative)
				{
					rowKey = decodeString("");
					writeInstanceField(member, index);
				}

				rowKey = decodeString("");
							
				// A native type named in the entry's locals that has a matching member supplies a
				// super name; with one, the member is written by writeFieldValue instead of
				// writeInstanceField.
				inherited = this.findSuperMethod(member, currentMethod, model);
				
				if (inherited == null)
				{
					writeInstanceField(member, index);
				}
				else
				{
					writeFieldValue(member, index, inherited);
				}

				index++;
			}
	    }

	    // No member passed the filters: one setting is cleared, and for native entries a second
	    // one as well.
	    if (index == 0)
	    {
		    settings.setValue(decodeString(""), "");
		    
		    if (currentMethod.isNative)
		    {
				settings.setValue(decodeString(""), "");
		    }
	    } 
	}

	
	/**
	 * Fills rows index and index+1 of the current rowKey group with the same describe, outputDir
	 * and template values, then builds per-name lists from excludedNames. Row index receives the
	 * plain type list and row index+1 an extended form with fixed text appended; the other lists
	 * go unchanged into both rows.
	 */
	private void writeStaticField(ExportOptions member, int index)
	{
		settings.applyOption(rowKey, index,     decodeString(""), member.describe());
		settings.applyOption(rowKey, index + 1, decodeString(""), member.describe());

		settings.applyOption(rowKey, index,     decodeString(""), "");
		settings.applyOption(rowKey, index + 1, decodeString(""), "");

		settings.applyOption(rowKey, index,     decodeString(""), member.outputDir);
		settings.applyOption(rowKey, index + 1, decodeString(""), member.outputDir);

		settings.applyOption(rowKey, index,     decodeString(""), member.template);
		settings.applyOption(rowKey, index + 1, decodeString(""), member.template);

		settings.applyOption(rowKey, index,     decodeString(""), "");
		settings.applyOption(rowKey, index + 1, decodeString(""), "");

		settings.applyOption(rowKey, index,     decodeString(""), decodeString("") + member.outputDir);
		settings.applyOption(rowKey, index + 1, decodeString(""), decodeString("") + member.outputDir);

    	StringBuffer javaBuffer     = new StringBuffer();
    	StringBuffer htmlBuffer     = new StringBuffer();
    	StringBuffer colorBuffer    = new StringBuffer();
    	StringBuffer commentBuffer  = new StringBuffer();
    	StringBuffer rotorBuffer    = new StringBuffer();

	    List theseDisabled = member.excludedNames;
	    
	    if (theseDisabled != null)
	    {
	    	DisplayOptions option;
	    	
	    	for (Iterator it = theseDisabled.iterator(); it.hasNext(); )
		    {
		    	option = (DisplayOptions) it.next();
		    	
				// Each excluded name is resolved once and the result reused for the type list, the
				// qualified list and the TYPE_PREFIXES lookup.
				String mappedName = resolveType(option.fontName);
				String interfaceTypeName = qualifyType(option.fontName, mappedName, option.showTypes, false);
				String arrayBrackets = (String) TYPE_PREFIXES.get(mappedName);
				
			    // A separator is added only before the second and later entries, so a list never
			    // starts with one; every list below follows the same pattern.
			    if (javaBuffer.length() > 0) javaBuffer.append(decodeString(""));
			    javaBuffer.append(mappedName);
	
			    if (option.showErrors) javaBuffer.append(decodeString(""));
			    	
			    javaBuffer.append(" ");
			    javaBuffer.append(option.colorScheme);
			    
			    htmlBuffer.append(decodeString("")).append(option.colorScheme).append(decodeString(""));
	
				if (colorBuffer.length() > 0) colorBuffer.append(decodeString(""));
	
			    colorBuffer.append(interfaceTypeName);
			    	
			    if (option.showErrors)
				{
			    	colorBuffer.append(decodeString(""));
				}
			    else if (option.showComments)
			    {
			    	colorBuffer.append(decodeString(""));
			    }
	
			    if (commentBuffer.length() > 0) commentBuffer.append(decodeString(""));

			    // A name with no TYPE_PREFIXES entry, or with showComments set, contributes only
			    // its colorScheme; otherwise its colorScheme is framed by fixed text and the
			    // prefix found in TYPE_PREFIXES.
			    if (arrayBrackets == null || option.showComments == true)
			    {
			    	commentBuffer.append(option.colorScheme);
			    }
			    else
			    {
					commentBuffer.append(decodeString("")).append(arrayBrackets).append("").append(option.colorScheme).append("");
			    }
			    
			    if (rotorBuffer.length() > 0) rotorBuffer.append(decodeString(""));

			    rotorBuffer.append("").append(option.fontName).append("");
		    }
	    }
	    
	    // extendedTypes always ends with the fixed text of the next step; an extra separator is
	    // inserted first only when there were names, so an empty list gets no stray separator.
	    String extendedTypes = javaBuffer.toString();
	    if (extendedTypes.length() > 0) extendedTypes = extendedTypes + decodeString("");
	    extendedTypes = extendedTypes + decodeString("");

	    String extendedNames = htmlBuffer.toString() + decodeString("") + decodeString("") + decodeString("");
	    
	    settings.applyOption(rowKey, index,     decodeString(""), javaBuffer.toString());
	    settings.applyOption(rowKey, index + 1, decodeString(""), extendedTypes);
	    settings.applyOption(rowKey, index,     decodeString(""), htmlBuffer.toString());
	    settings.applyOption(rowKey, index + 1, decodeString(""), extendedNames);

	    // These wrappers use the literal widths 72 and 70 instead of LINE_WIDTH, with count 2 and
	    // a last argument of 8.
	    settings.applyOption(rowKey, index, decodeString(""), decodeString("") + colorBuffer + "",
	    new LineWrapper(72, new String[] {decodeString("")}, new int[] {2}, 8));
	    settings.applyOption(rowKey, index + 1, decodeString(""), decodeString("") + colorBuffer + "",
	    new LineWrapper(72, new String[] {decodeString("")}, new int[] {2}, 8));
	    settings.applyOption(rowKey, index, decodeString(""), decodeString("") + commentBuffer + "",
	    new LineWrapper(72, new String[] {decodeString("")}, new int[] {2}, 8));
	    settings.applyOption(rowKey, index + 1, decodeString(""), decodeString("") + commentBuffer + "",
	    new LineWrapper(72, new String[] {decodeString("")}, new int[] {2}, 8));
	    settings.applyOption(rowKey, index, decodeString(""), decodeString("") + rotorBuffer + "",
	    new LineWrapper(70, new String[] {decodeString("")}, new int[] {2}, 8));
	    settings.applyOption(rowKey, index + 1, decodeString(""), decodeString("") + rotorBuffer + "",
	    new LineWrapper(70, new String[] {decodeString("")}, new int[] {2}, 8));

	    settings.applyOption(rowKey, index,     decodeString(""), decodeString(""));
	    settings.applyOption(rowKey, index + 1, decodeString(""), decodeString(""));
	}

	
	/**
	 * Writes one member as row index of the current rowKey group. When the check on classPrefix
	 * passes, collectMatchingMethods runs first with that prefix, which can emit nested entries
	 * and set hasNestedMembers. The member's own type, resolved from classPrefix, is appended last
	 * to the lists built from excludedNames.
	 */
	private void writeInstanceField(ExportOptions member, int index)
	{
		if (member.classPrefix.indexOf("") > 0) this.collectMatchingMethods(member.classPrefix);

	    settings.applyOption(rowKey, index, decodeString(""), member.describe());
	    
	    // resolveType returns a fixed replacement when classPrefix names a model type that
	    // isVisible rejects; several later steps branch on whether shortField equals one fixed
	    // value.
	    String shortField = resolveType(member.classPrefix);
	    
		settings.applyOption(rowKey, index, decodeString(""), shortField);
	    settings.applyOption(rowKey, index, decodeString(""), member.outputDir);
	    settings.applyOption(rowKey, index, decodeString(""), member.template);

		if (shortField.equals(decodeString("")) == true)
		{
			settings.applyOption(rowKey, index, decodeString(""), "");
		}

		settings.applyOption(rowKey, index, decodeString(""), decodeString("") + member.outputDir);
	
		String filePath = new String();
		String typeColumnSeparator = new String();
		String nameColumnSeparator = new String();
		String opacitySeparator = new String();
		String colorSeparator = new String();
		
	    List theseDisabled = member.excludedNames;
	    
	    if (theseDisabled != null)
	    {
		    DisplayOptions element;
		    
		    for (Iterator i = theseDisabled.iterator(); i.hasNext(); )
		    {
		    	element = (DisplayOptions) i.next();
		    	
				String mappedName = resolveType(element.fontName);
				String newType = qualifyType(element.fontName, mappedName, element.showTypes, false);
				String arrayBrackets = (String) TYPE_PREFIXES.get(mappedName);
				
			    if (filePath.length() > 0) filePath = filePath + decodeString("");
			    filePath = filePath + mappedName;
			    if (element.showComments) filePath = filePath + decodeString("");
			    filePath = filePath + " " + element.colorScheme;
			    typeColumnSeparator = typeColumnSeparator + decodeString("") + element.colorScheme + decodeString("");
			    
			    if (nameColumnSeparator.length() > 0) nameColumnSeparator = nameColumnSeparator + decodeString("");
			    
			    nameColumnSeparator = nameColumnSeparator + newType;
			    
			    if (element.showErrors)
			    {
			    	nameColumnSeparator = nameColumnSeparator + decodeString("");
			    }
			    else if (element.showComments)
			    {
			    	nameColumnSeparator = nameColumnSeparator + decodeString("");
			    }

			    if (opacitySeparator.length() > 0) opacitySeparator = opacitySeparator + decodeString("");
			    
			    if (arrayBrackets == null || element.showComments == true)
			    {
			    	opacitySeparator = opacitySeparator + element.colorScheme;
			    }
			    else
			    {
			    	opacitySeparator = opacitySeparator + decodeString("") + arrayBrackets + "" + element.colorScheme + "";
			    }
			    
			    if (colorSeparator.length() > 0) colorSeparator = colorSeparator + decodeString("");
			    colorSeparator = colorSeparator + "" + element.fontName + "";
		    }
	    }
	    
	    if (opacitySeparator.length() > 0) opacitySeparator = opacitySeparator + decodeString("");
	    
	    if (shortField.equals(decodeString("")))
	    {
	    	opacitySeparator = opacitySeparator + decodeString("");
	    }
	    else
	    {
			opacitySeparator = opacitySeparator + decodeString("");
	    }

	    if (nameColumnSeparator.length() > 0) nameColumnSeparator = nameColumnSeparator + decodeString("");
	    // The member's own type goes through qualifyType with isConstructor true and the member's
	    // verbose flag, so it gets the extra suffix that excluded names do not.
	    nameColumnSeparator = nameColumnSeparator + qualifyType(member.classPrefix, shortField, member.verbose, true);

	    if (colorSeparator.length() > 0) colorSeparator = colorSeparator + decodeString("");
	    // The raw classPrefix, not the resolved name, closes this list, matching how each excluded
	    // name adds its raw fontName.
	    colorSeparator = colorSeparator + "" + member.classPrefix + "";

	    settings.applyOption(rowKey, index, decodeString(""), filePath);
	    settings.applyOption(rowKey, index, decodeString(""), typeColumnSeparator);
	    settings.applyOption(rowKey, index, decodeString(""), decodeString(""));
	    
	    // Three cases: shortField equal to the fixed value clears the cell; a name without '[' is
	    // written using the name twice; an array name is split at its first '[' so the element
	    // type and the bracket part are placed separately. Example: int[][] gives int and [][].
	    if (shortField.equals(decodeString("")))
	    {
	    	settings.applyOption(rowKey, index, decodeString(""), "");
	    }
	    else if (shortField.indexOf('[') < 0)
	    {
	    	settings.applyOption(rowKey, index, decodeString(""),
        	decodeString("") + shortField + decodeString("") + shortField + decodeString(""),
        	new LineWrapper(LINE_WIDTH, new String[] {decodeString("")}, new int[] {3}, 6));
	    }
	    else
	    {
	        String declClass = shortField.substring(0, shortField.indexOf('['));
	        String declArrays = shortField.substring(shortField.indexOf('['));
	        
	    	settings.applyOption(rowKey, index, decodeString(""),
	    	decodeString("") + shortField + decodeString("") + declClass + decodeString("") + declArrays + decodeString(""),
	    	new LineWrapper(LINE_WIDTH, new String[] {decodeString("")}, new int[] {3}, 6));
	    }
	    
	    settings.applyOption(rowKey, index, decodeString(""), decodeString("") + nameColumnSeparator + "",
	    new LineWrapper(72, new String[] {decodeString("")}, new int[] {2}, 8));
	    settings.applyOption(rowKey, index, decodeString(""), decodeString("") + opacitySeparator + "",
	    new LineWrapper(72, new String[] {decodeString("")}, new int[] {2}, 8));
	    settings.applyOption(rowKey, index, decodeString(""), decodeString("") + colorSeparator + "",
	    new LineWrapper(70, new String[] {decodeString("")}, new int[] {2}, 8));
	    settings.applyOption(rowKey, index, decodeString(""), decodeString(""));
	    
	    if (shortField.equals(decodeString("")) == false)
	    {
		    settings.applyOption(rowKey, index, decodeString(""), decodeString(""));
	    }
	}

	
	/**
	 * Alternative to writeInstanceField for members found on a native type listed in the entry's
	 * locals; fromSuper is that type's name. The header cells match writeInstanceField's, and the
	 * final cell joins the super type's short name, the member's outputDir and the colorScheme
	 * values of the excluded names. Example: fromSuper a.b.Base gives superName Base.
	 */
	private void writeFieldValue(ExportOptions xmlExport, int index, String fromSuper)
	{
        settings.applyOption(rowKey, index, decodeString(""), xmlExport.describe());
        
        String mappedName = resolveType(xmlExport.classPrefix);
        settings.applyOption(rowKey, index, decodeString(""), mappedName);
        settings.applyOption(rowKey, index, decodeString(""), xmlExport.outputDir);
        settings.applyOption(rowKey, index, decodeString(""), xmlExport.template);
        // Repeats the lookup stored in mappedName; both branches below test this value against one
        // fixed value.
        String nullValue = resolveType(xmlExport.classPrefix);
		
        if (nullValue.equals(decodeString("")))
		{
			settings.applyOption(rowKey, index, decodeString(""), "");
        }

		settings.applyOption(rowKey, index, decodeString(""), decodeString("") + xmlExport.outputDir);
        
		String javaBuffer = new String();
		String argNameBuffer = new String();
		String colorBuffer = new String();
	
	    List thisDisabled = xmlExport.excludedNames;
		
		DisplayOptions def;
	    if (thisDisabled != null)
	    {
		    for (Iterator i = thisDisabled.iterator(); i.hasNext(); )
		    {
		    	def = (DisplayOptions) i.next();
		    	
				String itemMappedName = resolveType(def.fontName);
				
			    // Separators go before later entries only, in both the typed list and the plain
			    // argument-name list.
			    if (javaBuffer.length() > 0) javaBuffer = javaBuffer + decodeString("");
			    if (argNameBuffer.length() > 0) argNameBuffer = argNameBuffer + decodeString("");

			    javaBuffer = javaBuffer + itemMappedName;
			    
			    if (def.showComments) javaBuffer = javaBuffer + decodeString("");
			    
			    javaBuffer = javaBuffer + " " + def.colorScheme;
			    argNameBuffer = argNameBuffer + def.colorScheme;
			    colorBuffer = colorBuffer + decodeString("") + def.colorScheme + decodeString("");
		    }
	    }

	    settings.applyOption(rowKey, index, decodeString(""), javaBuffer);
	    settings.applyOption(rowKey, index, decodeString(""), colorBuffer);
	    
	    String superName;

		if (fromSuper.lastIndexOf('.') >= 0)
		{
			superName = fromSuper.substring(fromSuper.lastIndexOf('.') + 1);
		}
		else
		{
			superName = fromSuper;
		}
		
	    String value;
	    
	    // The two branches put different fixed text around the same super name, outputDir and
	    // argument names.
	    if (nullValue.equals(decodeString("")))
	    {
			value = decodeString("") + superName + "" + xmlExport.outputDir + "" + argNameBuffer + decodeString("");
	    }
	    else
	    {
			value = decodeString("") + superName + "" + xmlExport.outputDir + "" + argNameBuffer + decodeString("");
	    }

	    settings.applyOption(rowKey, index, decodeString(""), decodeString("") + value);
	}
	
	
	/**
	 * Turns a declared type into its output name. Any array part from the first '[' is cut off and
	 * re-added through arrayBrackets. The base name is looked up in TYPE_NAMES first; failing
	 * that, a model type rejected by isVisible becomes a fixed replacement, and anything else,
	 * including names absent from the model, goes through resolveTypeName. Example: Foo[,] splits
	 * into Foo and [,].
	 */
	private String resolveType(String s)
	{
		String resolvedName = s;
		String typeFlag = null;

		if (s.indexOf('[') >= 0)
		{
			resolvedName = s.substring(0, s.indexOf('['));
			typeFlag = s.substring(s.indexOf('['));
		}
		
	    String typeName = (String) TYPE_NAMES.get(resolvedName);

	    if (typeName == null)
	    {
		    MethodInfo resolvedType = model.findType(resolvedName);
		    
		    if (resolvedType != null && this.isVisible(resolvedType) == false)
		    {
		    	// Returns before the array part is re-added, so an array of a rejected type gets
		    	// the same replacement as the type itself.
		    	return decodeString("");
			}

		    typeName = this.resolveTypeName(resolvedName);
		}
	
		if (typeFlag != null)
		{
			typeName = typeName + arrayBrackets(typeFlag);
		}

		return typeName;
	}

	
	/**
	 * Counts every '[' and every ',' in the array suffix and appends one fixed fragment per count.
	 * Examples: [] gives 1 fragment, [][] gives 2, [,] gives 2, [,,] gives 3.
	 */
	private String arrayBrackets(String methPrefix)
	{
		StringBuffer buffer = new StringBuffer();
	    int delimMarks = 0;
		int i = 0;
		boolean ok = true;

		for (i = 0; i < methPrefix.length(); i++)
		{
			if (methPrefix.charAt(i) == '[')
			{
				delimMarks++;
			}
			else if (methPrefix.charAt(i) == ',')
			{
				delimMarks++;
		    }
		}

		// The ok flag never changes; the loop ends through the break once delimMarks fragments
		// have been appended.
		for (i = 0; ok; i++)
		{
			if (i >= delimMarks)
			{
				break;
			}

			buffer.append(decodeString(""));
		}

		return buffer.toString();
	}

	
	/**
	 * Scans KEYWORDS in order and stops at the first entry equal to s, building the adjusted form
	 * from s; a name that matches none is returned as given.
	 */
	private String escapeKeyword(String s)
	{
		String escaped = s;
		
	    int i = 0;
		
		String value = null;

    	for (i = 0; i < KEYWORDS.length; i++)
    	{
    		value = KEYWORDS[i];
    		
    		if (value.equals(s))
	    	{
    			escaped = s + "";
    			break;
    		}
    	}
    	
    	return escaped;
	}

	
	/**
	 * Builds a member type's descriptive name. The array part of s sets the suffix flags: a comma
	 * after the first '[' sets hasDelimCommas, otherwise any '[' sets hasBrackets, so at most one
	 * is set. Example: X[,] sets hasDelimCommas, X[] sets hasBrackets, X sets neither.
	 */
	private String qualifyType(String s, String baseName, boolean showAllNames, boolean isConstructor)
	{
	    boolean hasBrackets = false;
	    boolean hasDelimCommas = false;
	    
	    if (s.indexOf('[') >= 0)
	    {
	    	if (s.substring(s.indexOf('[')).indexOf(',') >= 0)
	    	{
	    		hasDelimCommas = true;
	    	}
	    	else
	    	{
	    		hasBrackets = true;
	    	}
	    }

	    String converted = baseName;
	    
	    // The lookup key is baseName with its array part removed, while the suffix flags come from
	    // s.
	    if (converted.indexOf('[') >= 0)
	    {
	        converted = baseName.substring(0, baseName.indexOf('['));
		}
	    
        String typeName = (String) MEMBER_TYPE_NAMES.get(converted);
        
        // Names missing from MEMBER_TYPE_NAMES fall back to one of two fixed values chosen by
        // showAllNames; the unmapped name itself is not used in the result.
        if (typeName == null)
        {
        	if (showAllNames == true)
        	{
        		typeName = decodeString("");
        	}
        	else
        	{
        		typeName = decodeString("");
        	}
        }

		if (hasDelimCommas == true)
		{
			typeName = typeName + decodeString("");
		}
		
		if (hasBrackets == true)
		{
			typeName = typeName + decodeString("");
		}

		// Only writeInstanceField passes true here, for the member's own type.
		if (isConstructor == true)
		{
			typeName = typeName + decodeString("");
		}
		
		return typeName;
	}
	
	
	/**
	 * Walks the candidate's locals in order and returns the text of the first one that names a
	 * native model type whose matchesMember accepts member. Returns null when locals is null or
	 * nothing matches; writeMembers uses null to choose writeInstanceField.
	 */
	private String findSuperMethod(ExportOptions member, MethodInfo canidate, XmlModelLoader model)
	{
		String resolvedName = null;
		MethodInfo candidateClass = null;

	    List superClasses = canidate.locals;
	    if (superClasses == null) return resolvedName;
	    
	    NameHolder className;
	    for (Iterator i = superClasses.iterator(); i.hasNext(); )
	    {
	    	 className = (NameHolder) i.next();

		     candidateClass = model.findType(className.text);

		     if (candidateClass != null)
		     {
		    	 if (candidateClass.isNative)
		    	 {
		    		 boolean hasMatchingMember = candidateClass.matchesMember(member);

		    		 if (hasMatchingMember)
		    		 {
		    			 resolvedName = className.text;
		    			 break;
		    		 }
		    	 }
		     }
	    }
	    
	    return resolvedName;
	}
	
	
	/**
	 * A null entry counts as not nested; a non-null entry needs a non-null declaringClass for the
	 * '+' test.
	 */
	private boolean hasPlusInName(MethodInfo methodInfo)
	{
		boolean result = false;
		
		if (methodInfo != null)
		{
			if (methodInfo.declaringClass.indexOf('+') >= 0)
			{
				result = true;
			}
		}

		return result;
	}
	
	
	/**
	 * Reports a nested type anywhere in a member: in its classPrefix or in any excluded entry's
	 * fontName. A null member, null list, null entries and null fontName values all count as not
	 * nested. writeMembers and buildParameterList skip members for which this returns true.
	 */
	private boolean hasNestedParams(ExportOptions member)
	{
		boolean result = false;
		
		if (member == null) return result;

		if (member.classPrefix != null && member.classPrefix.indexOf('+') >= 0)
		{
			return true;
		}

	    List subClasses = member.excludedNames;
	    
	    if (subClasses == null) return result;

	    DisplayOptions className;
	    for (Iterator i = subClasses.iterator(); i.hasNext(); )
	    {
	        className = (DisplayOptions) i.next();
	        
	        if (className == null) continue;
	        if (className.fontName == null) continue;
	        
	        if (className.fontName.indexOf('+') >= 0)
	        {
	    	   result = true;

	    	   break;
	        }
	    }
	    
	    return result;
	}
	
	
	/**
	 * Same '+' test applied to an exception's prefix; writeExceptions skips such exceptions, and a
	 * null prefix would throw.
	 */
	private boolean isNestedOption(OptionFlags member)
	{
		boolean result = false;
		
		if (member == null) return result;

		if (member.prefix.indexOf('+') >= 0)
		{
			result = true;
		}

	    return result;
	}

	
	/**
	 * Replaced by initSettings after every generated entry; everything the files of one entry need
	 * is written here between two resets.
	 */
	private SettingsStore settings = null;

	private XmlModelLoader model = null;
	/**
	 * Set only while collectMatchingMethods processes candidates; read by writeMethodSignature and
	 * buildParameterList.
	 */
	private MethodInfo matchedMethod = null;
	/**
	 * Row number for nested-member rows; advanced by writeMethodSignature and read by
	 * writeClassHeader for its closing cell.
	 */
	private int lineIndex = 0;
	
	private String outputPath = null;
	/**
	 * Row group used by writeStaticField, writeInstanceField and writeFieldValue; writeMembers
	 * sets it before each call.
	 */
	private String rowKey = decodeString("");
	
	private MethodInfo currentMethod = null;
	
	private GenJavaApp app = null;
	/**
	 * Entries already written as nested members; generate skips them so they are not generated a
	 * second time on their own.
	 */
	private Vector<MethodInfo> emittedMethods = new Vector<MethodInfo>();
	/**
	 * True until the first nested member of the current entry writes its two opening values;
	 * generate sets it back after each entry.
	 */
	private boolean needsHeader = true;
	private boolean hasNestedMembers = false;

	private static final int ERROR_CODE_WRITE = 3001;
	
	/**
	 * Width passed to most LineWrapper objects; the member-list wrappers use the literals 72 and
	 * 70 instead.
	 */
	private static final int LINE_WIDTH = 78;
	/**
	 * Fixed output names per type, consulted by resolveType before the model.
	 */
	private static final Map TYPE_NAMES = new HashMap();
	/**
	 * Looked up by qualifyType with the array part already removed.
	 */
	private static final Map MEMBER_TYPE_NAMES = new HashMap();
	/**
	 * Prefix text per resolved type name, used by the field writers when framing list entries.
	 */
	private static final Map TYPE_PREFIXES = new HashMap();
	/**
	 * Token replacements applied by resolveTypeName.
	 */
	private static final Map MAPPED_NAMES = new HashMap();

	/**
	 * A member whose template appears here is skipped by writeMembers and buildParameterList; the
	 * static block adds ten entries.
	 */
	private static final Vector RESERVED_WORDS = new Vector();
	
	/**
	 * Compared against a name by escapeKeyword; six rows of eight give 48 entries.
	 */
	private static String[] KEYWORDS =
	{
		decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
		decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
		decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
		decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
		decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
		decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString("")
	};

	/**
	 * Runs once at class initialization, after the KEYWORDS initializer above, since Java runs
	 * static initializers in textual order. A key put twice into any of these maps keeps only the
	 * last value.
	 */
	static
	{
    	RESERVED_WORDS.add(decodeString(""));
    	RESERVED_WORDS.add(decodeString(""));
    	RESERVED_WORDS.add(decodeString(""));
    	RESERVED_WORDS.add(decodeString(""));
    	RESERVED_WORDS.add(decodeString(""));
    	RESERVED_WORDS.add(decodeString(""));
    	RESERVED_WORDS.add(decodeString(""));
    	RESERVED_WORDS.add(decodeString(""));
    	RESERVED_WORDS.add(decodeString(""));
    	RESERVED_WORDS.add(decodeString(""));
		
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
	    TYPE_NAMES.put(decodeString(""), decodeString(""));
		
	    MEMBER_TYPE_NAMES.put(decodeString(""), decodeString(""));
	    MEMBER_TYPE_NAMES.put(decodeString(""), decodeString(""));
	    MEMBER_TYPE_NAMES.put(decodeString(""), decodeString(""));
	    MEMBER_TYPE_NAMES.put(decodeString(""), decodeString(""));
	    MEMBER_TYPE_NAMES.put(decodeString(""), decodeString(""));
	    MEMBER_TYPE_NAMES.put(decodeString(""), decodeString(""));
	    MEMBER_TYPE_NAMES.put(decodeString(""), decodeString(""));
	    MEMBER_TYPE_NAMES.put(decodeString(""), decodeString(""));
	    MEMBER_TYPE_NAMES.put(decodeString(""), decodeString(""));
	    MEMBER_TYPE_NAMES.put(decodeString(""), decodeString(""));
	    MEMBER_TYPE_NAMES.put(decodeString(""), decodeString(""));
	    
		TYPE_PREFIXES.put(decodeString(""), decodeString(""));
		TYPE_PREFIXES.put(decodeString(""), decodeString(""));
		TYPE_PREFIXES.put(decodeString(""), decodeString(""));
		TYPE_PREFIXES.put(decodeString(""), decodeString(""));
		TYPE_PREFIXES.put(decodeString(""), decodeString(""));
		TYPE_PREFIXES.put(decodeString(""), decodeString(""));
		TYPE_PREFIXES.put(decodeString(""), decodeString(""));
		TYPE_PREFIXES.put(decodeString(""), decodeString(""));
	    
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
		MAPPED_NAMES.put(decodeString(""), decodeString(""));
	}

	// Decodes an obfuscated string literal
	private static String decodeString (String str)
	{
		// toCharArray returns a copy, so str itself is untouched; strings shorter than two
		// characters come back with the same characters.
		char [] chars = str.toCharArray ();
		int count;
		
		if (chars.length > 1)
		{
			for (count = 0; count < chars.length; count++)
			{
			    int lookupChar;
			    
			    // The key repeats every five characters: positions 0, 5 and 10 use the first
			    // value, positions 1, 6 and 11 the second, and so on. XOR with the same value
			    // twice restores a character, so applying this method to its own result gives back
			    // the input when the length is above one.
			    switch (count % 5)
			    {
			        case 0:
			            lookupChar = 0x4C;
			            break;
			            
			        case 1:
			            lookupChar = 0x3E;
			            break;
			            
			        case 2:
			            lookupChar = 0x10;
			            break;
			            
			        case 3:
			            lookupChar = 0x3D;
			            break;
			            
			        default:
			            lookupChar = 0x3F;
			            break;
			    }
			    
			    chars[count] = (char) (chars[count] ^ lookupChar);
			}
		}
		
		return new String (chars);
	}
	
}
