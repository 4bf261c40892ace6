package dfki.km.medico.datageneration.execution;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a stream to its end and keeps each line that is not blank. Lines are available through
 * getLines only after run returns.
 */
public class InputStreamReaderThread implements Runnable {

	private List<String> lines;
	
	private InputStream in;
	
	
	public void run() {
		BufferedReader bin = new BufferedReader(new InputStreamReader(in));
		
		String string = null;
		try {
			while((string = bin.readLine()) != null) {
				// Whitespace-only lines are dropped, so the log holds no empty lines.
				if(!string.trim().isEmpty()) {
					lines.add(string);			
				}
			}
			bin.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}

	
	
	public InputStreamReaderThread(InputStream in) {
		this.in = in;
		this.lines = new ArrayList<String>();
	}
	
	public List<String> getLines() {
		return lines;
	}

	public void setLines(List<String> lines) {
		this.lines = lines;
	}

	
	
	
	
}
