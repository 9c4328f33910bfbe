/*
 * Builds a list of MethodInfo records, plus a few document-wide defaults, from XML that comes
 * either from a class-name lookup on an AssemblyReader or from a project file on disk. Both
 * constructors only open an XmlReader over their source and pass it to parse, so the two sources
 * share one set of element rules. parse walks the elements in document order and keeps pointers to
 * the most recently opened record of each kind; a child element fills a field of whichever pointer
 * is set. Results go into the public fields, which findType then searches by qualified name.
 * Failures are raised as ErrorInfo with one of the numeric codes below and a message looked up in
 * GenJavaApp.messages.
 */
package com.dorrotor.janet.genjava;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.util.tools.ErrorInfo;
import com.dorrotor.util.xml.XmlException;
import com.dorrotor.util.xml.XmlReader;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Results are exposed through public mutable fields rather than getters, so a caller reads them
 * directly once a constructor has returned.
 */
class XmlModelLoader {
    /** assembly read error occurred. */
    private static final int ERROR_ASSEMBLY_READ   = 2001;
    /** cannot read assembly response. */
    private static final int ERROR_READ_RESPONSE   = 2002;
    /** empty assembly response. */
    private static final int ERROR_EMPTY_RESPONSE  = 2003;
    /** bad response header. */
    private static final int ERROR_BAD_RESPONSE_HEADER       = 2004;
    /** xml parse error. */
    private static final int ERROR_XML_PARSE   = 2005;
    /** unexpected element error. */
    private static final int ERROR_UNEXPECTED_ELEMENT = 2006;
    /** xml processing error. */
    private static final int ERROR_XML_FAILURE = 2007;
    /** project file not found */
    private static final int ERROR_FILE_NOT_FOUND = 2008;

    /**
     * Set only by the tag that starts the type list, and only when that tag's first attribute has
     * the expected name; otherwise it stays null.
     */
    public String defaultNamespace = null;
    /**
     * Filled by the text element that arrives while no record of any kind is open; a later such
     * element overwrites an earlier one.
     */
    public String defaultName = null;
    /**
     * Taken from the trimmed text of its own element; if the element repeats, the last one wins.
     */
    public String defaultPackage = null;
    /**
     * Stays null until the list-start tag is seen, and each such tag replaces it with an empty
     * list, dropping records collected so far; findType checks for null before iterating.
     */
    public List types = null;

    // parse the class model from an assembly
    public XmlModelLoader (
            String assemblyPath, String className, GenJavaApp app)
            throws ErrorInfo {
        // Both readers start as null because each is assigned inside its own try block and used
        // after that block.
        AssemblyReader assemblyReader = null;
        XmlReader xmlReader = null;

        // A RemoteException while opening the assembly becomes ERROR_ASSEMBLY_READ, with the
        // remote message kept as the detail text.
        try {
            // open the assembly
            assemblyReader = new AssemblyReader (
                    assemblyPath,
                    decrypt(""),
                    false);
        } catch (RemoteException ex) {
            throw new ErrorInfo (
                    ERROR_ASSEMBLY_READ,
                    GenJavaApp.messages.getString(decrypt("")),
                    ex.getMessage ());
        }

        // look up the class name
        String response = "";
        // A null lookup result is reported as ERROR_EMPTY_RESPONSE, while a RemoteException during
        // the lookup becomes ERROR_READ_RESPONSE.
        try {
            // String concatenation turns a null className into the text "null" rather than passing
            // null to the lookup.
            if (null == (response = assemblyReader.lookupClassName("" + className + ""))) {
                throw new ErrorInfo (
                        ERROR_EMPTY_RESPONSE,
                        GenJavaApp.messages.getString(decrypt("")),
                        GenJavaApp.messages.getString(decrypt("")));
            }
        } catch (RemoteException ex) {
            throw new ErrorInfo (
                    ERROR_READ_RESPONSE,
                    GenJavaApp.messages.getString(decrypt("")),
                    ex.getMessage ());
        }
        // The response must begin with a fixed header before it is parsed; if it does not, the
        // whole response text becomes the error detail so the caller can see what came back.
        if (!response.startsWith (decrypt(""))) {
            throw new ErrorInfo (
                    ERROR_BAD_RESPONSE_HEADER,
                    GenJavaApp.messages.getString(decrypt("")),
                    response);
        }
        try {
            // Wrapping the response string in a reader lets parse handle the lookup result exactly
            // like a file.
            xmlReader = new XmlReader(new BufferedReader (new StringReader (response)));
        } catch (XmlException ex) {
            throw new ErrorInfo (
                    ERROR_XML_PARSE,
                    GenJavaApp.messages.getString(decrypt("")),
                    ex.getMessage ());
        }
        // parse is reached only after every check above has passed, so it never sees a null reader
        // from this constructor.
        parse (xmlReader, app);
    }

    // parse the class model from an XML project file
    public XmlModelLoader (String xmlPath, GenJavaApp app) throws ErrorInfo {
        XmlReader xmlReader = null;

        try{
            // FileReader throws FileNotFoundException for a missing or unreadable path; that case
            // gets its own code, and the path is appended to the message.
            xmlReader = new XmlReader(new BufferedReader (new FileReader (xmlPath)));
        } catch (FileNotFoundException ex) {
            throw new ErrorInfo (
                    ERROR_FILE_NOT_FOUND,
                    GenJavaApp.messages.getString(decrypt(""))
                            + xmlPath,
                    ex.getMessage ());
        } catch (XmlException ex) {
            throw new ErrorInfo (
                    ERROR_XML_PARSE,
                    GenJavaApp.messages.getString(decrypt("")),
                    ex.getMessage ());
        }
        // Same element rules as the assembly path; only the source of the XML differs.
        parse (xmlReader, app);
    }

    // parse the xml file; every element, handled or not, advances the reader
    private void parse (XmlReader reader, GenJavaApp app)
            throws ErrorInfo {
        // Declared outside the try so the catch at the end can report the last tag name read when
        // the XML fails.
        String line = null;
        // These pointers are the parser's only state: nextType is the record being filled, and the
        // others are nested blocks attached to it. Each is set by its start tag and cleared by its
        // end tag.
        MethodInfo nextType = null;
        ExportOptions nextExport = null;
        ProjectOptions nextProject = null;
        DisplayOptions nextDisplay = null;
        OptionFlags nextOption = null;
        NameHolder nextName = null;
        TextHolder nextTypeParam = null;

        try {
            if (reader != null) {
                // A continue in the body jumps to reader.next(), so each branch advances by
                // exactly one element whether or not it used it.
                for (;; reader.next ()) {
                    // End of input is checked before the tag name is read, so an empty document
                    // just leaves the public fields as they started.
                    if (reader.isEof()) break;
                    line = reader.getTagName ();

                    // Nodes with no tag name fall through without effect; only their tag-less
                    // position is consumed.
                    if (line != null) {
                        line = line.trim ();
                        // End tags only clear pointers; they never create records or read text.
                        if (reader.isEndTag()) {
                            if (line.equals(decrypt(""))) {
                                // Closing a record clears nextType only when no export, option,
                                // display or project block is still open; otherwise the record
                                // stays current and later children keep attaching to it.
                                if ((nextDisplay == null) &&
                                        (nextOption == null) &&
                                        (nextExport == null) &&
                                        (nextProject == null)) {
                                    nextType = null;
                                }
                                continue;
                            }
                            // Two different end tags both close the export block, here and below.
                            if (line.equals(decrypt(""))) {
                                nextExport = null;
                                continue;
                            }
                            if (line.equals(decrypt(""))) {
                                nextTypeParam = null;
                                continue;
                            }
                            if (line.equals(decrypt(""))) {
                                nextOption = null;
                                continue;
                            }
                            if (line.equals(decrypt(""))) {
                                nextName = null;
                                continue;
                            }
                            if (line.equals(decrypt(""))) {
                                nextExport = null;
                                continue;
                            }
                            if (line.equals(decrypt(""))) {
                                nextDisplay = null;
                                continue;
                            }
                            // Any end tag not matched above is ignored by the continue that
                            // follows.
                            if (line.equals(decrypt(""))) {
                                nextProject = null;
                            }
                            continue;
                        }
                        // Starts a fresh type list; record start tags later add to it, so this tag
                        // must come before the first record.
                        if (line.equals(decrypt(""))) {
                            types = new ArrayList ();
                            // Only the first attribute is examined; a matching attribute in any
                            // other position is not read.
                            if (reader.getAttributeName().equals(decrypt(""))) {
                                defaultNamespace = reader.getAttributeValue();
                            }
                            continue;
                        } else if (line.equals(decrypt(""))) {
                            if (nextType != null) {
                                nextType.sourceFile = readText (reader);
                                continue;
                            } else {
                                throw new ErrorInfo (
                                        ERROR_UNEXPECTED_ELEMENT,
                                        GenJavaApp.messages.getString(decrypt("")),
                                        reader.getLocation ());
                            }
                        } else if (line.equals(decrypt(""))) {
                            // These start tags are accepted but carry nothing the model keeps.
                            continue;
                        }
                        if (line.equals(decrypt(""))) {
                            continue;
                        } else if (line.equals (decrypt(""))) {
                            if (nextType != null) {
                                nextExport = new ExportOptions ();
                                nextExport.includeSource = true;
                                nextExport.excludedNames = new ArrayList ();
                                nextExport.template = reader.getAttributeValue();
                                nextType.parameters.add (nextExport);
                                continue;
                            } else {
                                throw new ErrorInfo (
                                        ERROR_UNEXPECTED_ELEMENT,
                                        GenJavaApp.messages.getString(decrypt("")),
                                        reader.getLocation ());
                            }
                        } else if (line.equals(decrypt(""))) {
                            if (nextExport != null) {
                                nextExport.packagePrefix = readText (reader);
                                continue;
                            } else if (nextOption != null) {
                                nextOption.suffix = readText (reader);
                                continue;
                            } else if (nextProject != null) {
                                nextProject.projectName = readText (reader);
                                continue;
                            } else {
                                throw new ErrorInfo (
                                        ERROR_UNEXPECTED_ELEMENT,
                                        GenJavaApp.messages.getString(decrypt("")),
                                        reader.getLocation ());
                            }
                        } else if (line.equals(decrypt(""))) {
                            // While nextTypeParam is set, the multi-purpose tag near the end of
                            // this method is skipped instead of starting a record.
                            if (nextType != null) {
                                nextTypeParam = new TextHolder ();
                                nextType.typeParameters.add (nextTypeParam);
                                continue;
                            } else {
                                throw new ErrorInfo (
                                        ERROR_UNEXPECTED_ELEMENT,
                                        GenJavaApp.messages.getString(decrypt("")),
                                        reader.getLocation ());
                            }
                        } else if (line.equals(decrypt(""))) {
                            // OptionFlags blocks are kept in the record's exceptions list, and
                            // nextOption routes the option fields below until its end tag.
                            if (nextType != null) {
                                nextOption = new OptionFlags ();
                                nextType.exceptions.add (nextOption);
                                continue;
                            } else {
                                throw new ErrorInfo (
                                        ERROR_UNEXPECTED_ELEMENT,
                                        GenJavaApp.messages.getString(decrypt("")),
                                        reader.getLocation ());
                            }
                        } else if (line.equals(decrypt(""))) {
                            if (nextType != null) {
                                nextType.name = readText (reader);
                                continue;
                            } else {
                                throw new ErrorInfo (
                                        ERROR_UNEXPECTED_ELEMENT,
                                        GenJavaApp.messages.getString(decrypt("")),
                                        reader.getLocation ());
                            }
                        } else if (line.equals(decrypt(""))) {
                            // Each NameHolder is added to locals empty; its text is filled by the
                            // shared text element while nextName is set.
                            if (nextType != null) {
                                nextName = new NameHolder ();
                                nextType.locals.add (nextName);
                                continue;
                            } else {
                                throw new ErrorInfo (
                                        ERROR_UNEXPECTED_ELEMENT,
                                        GenJavaApp.messages.getString(decrypt("")),
                                        reader.getLocation ());
                            }
                        } else if (line.equals(decrypt(""))) {
                            // Flag elements read their text through readFlag, so a missing text
                            // node yields false rather than an error.
                            if (nextExport != null) {
                                nextExport.includeBinary = readFlag (reader);
                                continue;
                            } else {
                                throw new ErrorInfo (
                                        ERROR_UNEXPECTED_ELEMENT,
                                        GenJavaApp.messages.getString(decrypt("")),
                                        reader.getLocation ());
                            }
                        } else if (line.equals(decrypt(""))) {
                            // Display flags need an open display block, which can only exist
                            // inside an export block.
                            if (nextDisplay != null) {
                                nextDisplay.showTypes = readFlag (reader);
                                continue;
                            } else {
                                throw new ErrorInfo (
                                        ERROR_UNEXPECTED_ELEMENT,
                                        GenJavaApp.messages.getString(decrypt("")),
                                        reader.getLocation ());
                            }
                        } else if (line.equals(decrypt(""))) {
                            if (nextType != null) {
                                nextType.isStatic = readFlag (reader);
                                continue;
                            } else {
                                throw new ErrorInfo (
                                        ERROR_UNEXPECTED_ELEMENT,
                                        GenJavaApp.messages.getString(decrypt("")),
                                        reader.getLocation ());
                            }
                        } else if (line.equals(decrypt(""))) {
                            if (nextType != null) {
                                nextType.isAbstract = readFlag (reader);
                                continue;
                            } else {
                                throw new ErrorInfo (
                                        ERROR_UNEXPECTED_ELEMENT,
                                        GenJavaApp.messages.getString(decrypt("")),
                                        reader.getLocation ());
                            }
                        } else if (line.equals(decrypt(""))) {
                            if (nextType != null) {
                                nextType.isSynchronized = readFlag (reader);
                                continue;
                            } else {
                                throw new ErrorInfo (
                                        ERROR_UNEXPECTED_ELEMENT,
                                        GenJavaApp.messages.getString(decrypt("")),
                                        reader.getLocation ());
                            }
                        } else if (line.equals(decrypt(""))) {
                            if (nextType != null) {
                                nextType.isNative = readFlag (reader);
                                continue;
                            } else {
                                throw new ErrorInfo (
                                        ERROR_UNEXPECTED_ELEMENT,
                                        GenJavaApp.messages.getString(decrypt("")),
                                        reader.getLocation ());
                            }
                        } else if (line.equals(decrypt(""))) {
                            if (nextDisplay != null) {
                                nextDisplay.showErrors = readFlag (reader);
                                continue;
                            } else {
                                throw new ErrorInfo (
                                        ERROR_UNEXPECTED_ELEMENT,
                                        GenJavaApp.messages.getString(decrypt("")),
                                        reader.getLocation ());
                            }
                        } else if (line.equals(decrypt(""))) {
                            if (nextDisplay != null) {
                                nextDisplay.showHeaders = readFlag (reader);
                                continue;
                            } else {
                                throw new ErrorInfo (
                                        ERROR_UNEXPECTED_ELEMENT,
                                        GenJavaApp.messages.getString(decrypt("")),
                                        reader.getLocation ());
                            }
                        } else if (line.equals(decrypt(""))) {
                            if (nextDisplay != null) {
                                nextDisplay.showComments = readFlag (reader);
                                continue;
                            } else {
                                throw new ErrorInfo (
                                        ERROR_UNEXPECTED_ELEMENT,
                                        GenJavaApp.messages.getString(decrypt("")),
                                        reader.getLocation ());
                            }
                        } else if (line.equals(decrypt(""))) {
                            // Checked in the order export, then option; with both open, only the
                            // export block receives the flag.
                            if (nextExport != null) {
                                nextExport.includeDocs = readFlag (reader);
                            } else if (nextOption != null) {
                                nextOption.enabled = readFlag (reader);
                            } else {
                                throw new ErrorInfo (
                                        ERROR_UNEXPECTED_ELEMENT,
                                        GenJavaApp.messages.getString(decrypt("")),
                                        reader.getLocation ());
                            }
                            continue;
                        } else if (line.equals(decrypt(""))) {
                            // Three-level priority: export, then option, then the record itself.
                            // For example, with a record and an option block open but no export,
                            // the value goes to nextOption.verbose and isConstructor is left
                            // unchanged.
                            if (nextExport != null) {
                                nextExport.useGenerics = readFlag (reader);
                            } else if (nextOption != null) {
                                nextOption.verbose = readFlag (reader);
                            } else if (nextType != null) {
                                nextType.isConstructor = readFlag (reader);
                            } else {
                                throw new ErrorInfo (
                                        ERROR_UNEXPECTED_ELEMENT,
                                        GenJavaApp.messages.getString(decrypt("")),
                                        reader.getLocation ());
                            }
                            continue;
                        } else if (line.equals(decrypt(""))) {
                            if (nextExport != null) {
                                nextExport.compressOutput = readFlag (reader);
                                continue;
                            } else {
                                throw new ErrorInfo (
                                        ERROR_UNEXPECTED_ELEMENT,
                                        GenJavaApp.messages.getString(decrypt("")),
                                        reader.getLocation ());
                            }
                        } else if (line.equals(decrypt(""))) {
                            // Unlike the neighbouring flags, this one is silently dropped when no
                            // record is open instead of raising an error.
                            if (nextType != null) {
                                nextType.isDeprecated = readFlag (reader);
                            }
                            continue;
                        } else if (line.equals(decrypt(""))) {
                            // Same export-then-option priority as above, writing overwriteFiles or
                            // compact.
                            if (nextExport != null) {
                                nextExport.overwriteFiles = readFlag (reader);
                            } else if (nextOption != null) {
                                nextOption.compact = readFlag (reader);
                            } else {
                                throw new ErrorInfo (
                                        ERROR_UNEXPECTED_ELEMENT,
                                        GenJavaApp.messages.getString(decrypt("")),
                                        reader.getLocation ());
                            }
                            continue;
                        } else if (line.equals(decrypt(""))) {
                            if (nextExport != null) {
                                nextExport.verbose = readFlag (reader);
                                continue;
                            } else {
                                throw new ErrorInfo (
                                        ERROR_UNEXPECTED_ELEMENT,
                                        GenJavaApp.messages.getString(decrypt("")),
                                        reader.getLocation ());
                            }
                        } else if (line.equals(decrypt(""))) {
                            // Same as the earlier export tag except includeSource is false; both
                            // kinds are added to the same parameters list.
                            if (nextType != null) {
                                nextExport = new ExportOptions ();
                                nextExport.includeSource = false;
                                nextExport.excludedNames = new ArrayList ();
                                nextExport.template = reader.getAttributeValue();
                                nextType.parameters.add (nextExport);
                                continue;
                            } else {
                                throw new ErrorInfo (
                                        ERROR_UNEXPECTED_ELEMENT,
                                        GenJavaApp.messages.getString(decrypt("")),
                                        reader.getLocation ());
                            }
                        } else if (line.equals(decrypt(""))) {
                            // The most shared text element, resolved in the order option, display,
                            // export, project, name holder, record; with nothing open it sets
                            // defaultName. Only the last two cases echo the value through
                            // app.showMessage.
                            if (nextOption != null) {
                                nextOption.separator = readText (reader);
                            } else if (nextDisplay != null) {
                                nextDisplay.colorScheme = readText (reader);
                            } else if (nextExport != null) {
                                nextExport.outputDir = readText (reader);
                            } else if (nextProject != null) {
                                nextProject.description = readText (reader);
                            } else if (nextName != null) {
                                nextName.text = readText (reader);
                            } else if (nextType != null) {
                                nextType.returnType = readText (reader);
                                app.showMessage(decrypt("") + nextType.returnType);
                            } else {
                                defaultName = readText (reader);
                                app.showMessage(decrypt("") + defaultName);
                            }
                            continue;
                        } else if (line.equals(decrypt(""))) {
                            if (nextType != null) {
                                nextType.signature = readText (reader);
                                continue;
                            } else {
                                throw new ErrorInfo (
                                        ERROR_UNEXPECTED_ELEMENT,
                                        GenJavaApp.messages.getString(decrypt("")),
                                        reader.getLocation ());
                            }
                        } else if (line.equals(decrypt(""))) {
                            // Display blocks are stored in the current export block's
                            // excludedNames list, so they require an export block to be open.
                            if (nextExport != null) {
                                nextDisplay = new DisplayOptions ();
                                nextExport.excludedNames.add (nextDisplay);
                                continue;
                            } else {
                                throw new ErrorInfo (
                                        ERROR_UNEXPECTED_ELEMENT,
                                        GenJavaApp.messages.getString(decrypt("")),
                                        reader.getLocation ());
                            }
                        } else if (line.equals(decrypt(""))) {
                            // ProjectOptions go into the record's annotations list, and an open
                            // project block stops the multi-purpose tag below from starting a new
                            // record.
                            if (nextType != null) {
                                nextProject = new ProjectOptions ();
                                nextType.annotations.add (nextProject);
                                continue;
                            } else {
                                throw new ErrorInfo (
                                        ERROR_UNEXPECTED_ELEMENT,
                                        GenJavaApp.messages.getString(decrypt("")),
                                        reader.getLocation ());
                            }
                        } else if (line.equals(decrypt(""))) {
                            if (nextExport != null) {
                                nextExport.classPrefix = readText (reader);
                                continue;
                            } else {
                                throw new ErrorInfo (
                                        ERROR_UNEXPECTED_ELEMENT,
                                        GenJavaApp.messages.getString(decrypt("")),
                                        reader.getLocation ());
                            }
                        } else if (line.equals(decrypt(""))) {
                            // This tag means different things by context: ignored inside a type
                            // parameter, an option prefix, a display font name, or otherwise the
                            // start of a new record.
                            if (nextTypeParam != null) {
                                continue;
                            } else if (nextOption != null) {
                                nextOption.prefix = readText (reader);
                            } else if (nextDisplay != null) {
                                nextDisplay.fontName = readText (reader);
                                // When the font name ends with the checked suffix, its last five
                                // characters are cut, so a 12-character name becomes 7 characters.
                                if (nextDisplay.fontName.endsWith (decrypt(""))) {
                                    nextDisplay.fontName = nextDisplay.fontName.substring (
                                            0, nextDisplay.fontName.length () - 5);
                                }
                            } else if (nextProject == null) {
                                if (nextType != null) {
                                    continue;
                                }
                                nextType = new MethodInfo ();
                                // The declaring class is read only when the tag's first attribute
                                // has the expected name; otherwise it stays unset.
                                if (reader.getAttributeName().equals(decrypt(""))) {
                                    nextType.declaringClass = reader.getAttributeValue();
                                }
                                // All five child lists are created up front so the branches above
                                // can add to them without null checks.
                                nextType.typeParameters = new ArrayList ();
                                nextType.exceptions = new ArrayList ();
                                nextType.locals = new ArrayList ();
                                nextType.parameters = new ArrayList ();
                                nextType.annotations = new ArrayList ();
                                // Requires that the list-start tag has already created types; the
                                // record is added before any of its fields are filled.
                                types.add (nextType);
                            }
                        } else if (line.equals(decrypt(""))) {
                            // Read regardless of which pointers are open.
                            defaultPackage = readText (reader);
                            continue;
                        }
                    }
                }
            }
        } catch (XmlException ex) {
            // Any XmlException during the walk becomes ERROR_XML_FAILURE, with the last tag name
            // read as the detail to help locate the failure.
            throw new ErrorInfo (
                    ERROR_XML_FAILURE,
                    ex.getMessage (), line);
        }
    }

    // get boolean attribute
    private boolean readFlag (XmlReader reader) {
        // A missing text node counts as false.
        String flag = reader.getText();
        if (flag == null) {
            return false;
        }
        flag = flag.trim ();
        // The trimmed text is compared, ignoring case, with one fixed literal; any other text
        // gives false.
        return flag.equalsIgnoreCase (decrypt("")) ? true : false;
    }

    // get text content
    private String readText (XmlReader reader) {
        // Returns null unchanged when there is no text; callers that then call string methods on
        // the result depend on the element having content.
        String text = reader.getText();
        if (text != null) {
            text = text.trim ();
        }
        return text;
    }

    // find a type by its qualified name
    public MethodInfo findType (String className) {
        // Returns the first record whose key equals className, or null when types is null or
        // nothing matches.
        MethodInfo batch = null;

        if (types == null) {
            return batch;
        }
        for (Iterator iter = types.iterator (); iter.hasNext (); ) {
            batch = (MethodInfo)iter.next ();
            // Null entries are skipped rather than causing an exception.
            if (batch != null) {
                String name = "";
                // The key is signature joined with returnType when signature is non-empty,
                // otherwise returnType alone; for example, a record with a null signature and
                // returnType "Foo" matches className "Foo".
                if ((batch.signature != null) && (batch.signature.length () > 0)) {
                    name = batch.signature + "" + batch.returnType;
                } else {
                    name = batch.returnType;
                }
                if (name.equals (className)) {
                    break;
                }
            }
            // Reset after each non-matching entry so that running off the end returns null rather
            // than the last record examined.
            batch = null;
        }
        return batch;
    }

    // decode an obfuscated string constant
    private static String decrypt (String s) {
        // XORs each character with a key chosen by its position; because XOR undoes itself,
        // applying this twice gives back the input, and the output has the same length as the
        // input.
        char[] chars = s.toCharArray ();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The five keys repeat in a cycle, so the characters at positions 0, 5 and 10 share a
            // key.
            switch (index % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 51;
                    break;
            }
            // The XOR result is cast back to char in place, so the array is reused for the
            // returned string.
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String (chars);
    }
}
