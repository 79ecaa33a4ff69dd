/*
 * Reports method-level changes between two versions of a Java source file, or, given one path,
 * prints the name and line range of each method declared directly in that file's top-level types.
 * In comparison mode both files are parsed with JavaParser, and their methods are collected and
 * matched by name alone to count removals and additions and to gather the old declarations that
 * survive. A diff file, read line by line, then supplies old-file line numbers of changed hunks.
 * Each surviving method whose old range strictly encloses such a number counts as modified.
 */
package sollanor;

import com.github.javaparser.StaticJavaParser;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.body.BodyDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.visitor.VoidVisitorAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class parser {
	private static final Logger LOGGER = Logger.getLogger(parser.class.getName());
	  
	/**
	 * Walks the whole syntax tree and prints each method's name and range as it is reached.
	 */
	private static class MethodVisitor extends VoidVisitorAdapter {
		@Override
		public void visit(MethodDeclaration n, Object arg) {
			/* here you can access the attributes of the method.
			this method will be called for all methods in this 
			CompilationUnit, including inner class methods */
			System.out.println(n.getName() + ": " + n.getRange());
			// Without this call the walk would stop at the method and never reach classes declared
			// inside its body.
			super.visit(n, arg);
		}
	}
	
	public static void main(String[] args) {
		// Exactly one argument selects listing mode; any other count falls through to comparison
		// mode, which reads args[0], args[1] and the diff path in args[2].
		if (args.length == 1) {
			try {
				CompilationUnit cu_file = StaticJavaParser.parse(new File(args[0]));
				ArrayList<MethodDeclaration> methods = new ArrayList<MethodDeclaration>();
				List<TypeDeclaration<?>> types;
				types = cu_file.getTypes();
		        // Only direct members of top-level types are scanned, so methods of nested or
		        // local classes are not listed here, unlike with the visitor.
		        for(TypeDeclaration type : types) {
		          List<BodyDeclaration> members = type.getMembers();
		          for(BodyDeclaration member : members) {
		            if(member instanceof MethodDeclaration) {
		            MethodDeclaration method = (MethodDeclaration) member;
		            methods.add(method);
		            }
		          }
		        }
		        
		        for (MethodDeclaration n : methods) {
					System.out.println(n.getName() + ": " + n.getRange());
				}
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
		File file_old = new File(args[0]);
		File file_new = new File(args[1]);
    	
    	ArrayList<MethodDeclaration> methods_old = new ArrayList<MethodDeclaration>();
    	ArrayList<MethodDeclaration> methods_new = new ArrayList<MethodDeclaration>();
    	HashSet<MethodDeclaration> methods_common = new HashSet<MethodDeclaration>();
    	HashSet<MethodDeclaration> methods_modified = new HashSet<MethodDeclaration>();
    	
    	try {
			CompilationUnit cu_old = StaticJavaParser.parse(file_old);
			CompilationUnit cu_new = StaticJavaParser.parse(file_new);
			
			List<TypeDeclaration<?>> types_old;
			types_old = cu_old.getTypes();
	        for(TypeDeclaration type : types_old) {
	          List<BodyDeclaration> members = type.getMembers();
	          for(BodyDeclaration member : members) {
	            if(member instanceof MethodDeclaration) {
	                MethodDeclaration method = (MethodDeclaration) member;
	                methods_old.add(method);
	            }
	          }
	        }
	        
	        List<TypeDeclaration<?>> types_new;
			types_new = cu_new.getTypes();
	        for(TypeDeclaration type : types_new) {
	          List<BodyDeclaration> members = type.getMembers();
	          for(BodyDeclaration member : members) {
	            if(member instanceof MethodDeclaration) {
	            MethodDeclaration method = (MethodDeclaration) member;
	            methods_new.add(method);
	            }
	          }
	        }
	        
	        int ctr_removed = 0;
	        // Matching uses the simple name only, so overloads collapse: if the old file has
	        // foo(int) and foo(String) and the new one keeps just foo(), neither old overload
	        // counts as removed.
	        for (MethodDeclaration mo : methods_old) {
	        	boolean found = false;
		        for (MethodDeclaration mn : methods_new) {
		        	if (mo.getName().equals(mn.getName())) {
		        		found = true;
		        		break;
		        	}
		        }
		        if (found == false) {
		        	ctr_removed++;
		        }
	        }
	        System.out.println("Metodi rimossi: " + ctr_removed);
	        
	        int ctr_added = 0;
	        for (MethodDeclaration mn : methods_new) {
	        	boolean found = false;
		        for (MethodDeclaration mo : methods_old) {
		        	if (mo.getName().equals(mn.getName())) {
		        		// The old declaration is kept because hunk numbers refer to old-file
		        		// lines, and the ranges below are compared against it.
		        		methods_common.add(mo);
		        		found = true;
		        		break;
		        	}
		        }
		        if (found == false) {
		        	ctr_added++;
		        }
	        }
	        System.out.println("Metodi aggiunti: " + ctr_added);
	        
	        // Diff hunk headers start with the changed line number of the old file
	        String curr_row = null;
	        BufferedReader diff_br = new BufferedReader(new FileReader(args[2]));
	        // Only lines starting with a digit, the headers of a normal diff such as 15,17c15,18,
	        // are treated as change positions; content lines start with <, > or ---.
	        Pattern p = Pattern.compile("^[0-9]");
	        curr_row = diff_br.readLine();
	        while (curr_row != null) {
	        	Matcher m = p.matcher(curr_row);
	    	    if (m.find()) {
	    	        Matcher matcher = Pattern.compile("\\d+").matcher(curr_row);
	    	        if (matcher.find()) {
		    	        // The first number in the header, 15 in that example, is taken as the
		    	        // old-file line of the change.
		    	        int hunk_line = Integer.valueOf(matcher.group());
		    	        curr_row = diff_br.readLine();
		    	        // When the hunk's first line is an added closing brace, the position is
		    	        // moved one line down.
		    	        Matcher brace_matcher = Pattern.compile(">\\s+}").matcher(curr_row);
		    	        if (brace_matcher.find()) {
		    	        	hunk_line++;
		    	        	curr_row = diff_br.readLine();
		    	        	if (curr_row != null) {
		    	        		brace_matcher = Pattern.compile(">\\s+}").matcher(curr_row);
		    	        	}
		    	        }
		    	        for (MethodDeclaration mc : methods_common) {
		    	        	// Strict bounds exclude the first and last lines: a method spanning 10
		    	        	// to 20 counts as modified for hunk_line 15 but not for 10 or 20.
		    	        	if ((hunk_line > mc.getRange().get().begin.line) && (hunk_line < mc.getRange().get().end.line))
		    	        		methods_modified.add(mc);
		    	        }
	    	        }
	    	        // No read is needed here, since curr_row already holds the line after the
	    	        // header, and that line must itself be checked.
	    	        continue;
	    	    }
	    	    
	    	    curr_row = diff_br.readLine();
	        }
	        diff_br.close();
	        
	        System.out.println("Metodi modificati: " + methods_modified.size());
	        System.out.println("Metodi nuova versione: " + methods_new.size());
	        System.out.println("Metodi vecchia versione: " + methods_old.size());
	        return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
