/*
 * Manages one weighing scale whose settings come from a database record looked up by its code.
 * Depending on the connection type field, it opens either a serial port or a TCP socket. It also
 * turns the scale's text replies into a map of named values. The constructor loads the settings,
 * and connect must succeed before sendCommand or getSockRead can reach the device. For sockets,
 * getSockRead collects one reply up to a model-specific terminator, and getReadValues parses that
 * text by model number into keys such as STATO, NETTO, TARA, LORDO and PEZZI.
 */
package program.globs.bilance;

import com.fazecast.jSerialComm.SerialPort;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.sql.Connection;

import javax.swing.JOptionPane;

import program.db.DatabaseActions;
import program.db.generali.Bilance;
import program.globs.Globs;
import program.globs.MyHashMap;

public class Gest_Bil {
	private Connection conn = null; 
	private String bilcode = null;
	/**
	 * Set by connect from the result of opening the port or socket, and cleared as the first step
	 * of disconnect.
	 */
	private boolean active = false;
	/**
	 * The scale's table record as a map, or null when the lookup found nothing; connect and
	 * sendCommand test for null before reading it.
	 */
	private MyHashMap bilparams = null;
    public static String LIBSERIAL_NAME = "jSerialComm-1.3.11.jar";
    private SerialPort serPort = null;
    private Socket sock = null;
    /**
     * The writer and the reader are created only by the socket branch of connect, so they stay
     * null for a serial connection.
     */
    private PrintWriter bufw = null;
    private BufferedReader bufr = null;
    /**
     * State codes that getReadValues stores under the STATO key.
     */
    public static int PESO_STAB = 0;
    public static int PESO_INST = 1;
    public static int PESO_CENT = 2;
    public static int PESO_OVER = 3;
    public static int PESO_BELOW = 4;
    //bilance venus
    public static int VENUS_TYPEROW_ARC = 0;
    public static int VENUS_TYPEROW_STC = 1;
    public static int VENUS_TYPEROW_EVT = 2;
    public static int VENUS_TYPEROW_WGH = 3;
	
	/**
	 * The settings lookup runs here, but its boolean result is not kept, so a failed lookup shows
	 * up later as a null bilparams when connect is called.
	 */
	public Gest_Bil(Connection conn, String bilcode) {
		this.conn = conn;
		this.bilcode = bilcode;
		setBilParams(bilcode);
	}
	
	public boolean setBilParams(String code) {
		// Converts the record found for the code into a map; a null map makes the method return
		// false.
		bilparams = DatabaseActions.getMyHashMapFromRS(
				Bilance.findrecord(code));
		if (bilparams == null) {
			return false;
		}
		return true;
	}
	
	public MyHashMap getBilParams() {return bilparams;}
	
	public String getBilCode() {return bilcode;}
	
	public boolean isActive() {return active;}
	
	public SerialPort getSerialPort() {return serPort;}
	
	public Socket getSocket() {return sock;}
	
	public BufferedReader getSocketReader() {return bufr;}
	
	/**
	 * Branches on bilance_conntype: 0 opens a serial port and 2 opens a socket. Any other value
	 * falls through to return true without opening anything and leaves active unchanged. Each
	 * failure shows a message to the user and returns false.
	 */
	public boolean connect(Component context) {
		if (bilparams == null) {
			Globs.mexbox(context, "Errore", "Errore ricerca tabella parametri bilance!", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		//Porta seriale
		if (bilparams.getInt("bilance_conntype").equals(0)) {
			// The configured name is matched case-insensitively against the system port names of
			// the ports the library reports.
			SerialPort[] ports = SerialPort.getCommPorts();
			if ((ports == null) || (ports.length == 0)) {
				Globs.mexbox(context, "Attenzione", 
						"Connessione a bilancia "+bilparams.getString("bilance_descript")+
						"\n\n"+"Porte seriali non trovate nel sistema!", JOptionPane.WARNING_MESSAGE);
				return false;
			}
			if (bilparams.getString("bilance_portname").isEmpty()) {
				Globs.mexbox(context, "Attenzione", 
						"Connessione a bilancia "+bilparams.getString("bilance_descript")+
						"\n\n"+"Nome della porta di collegamento non impostato!", JOptionPane.WARNING_MESSAGE);
				return false;
			}
			serPort = null;
			// The loop has no break, so if several ports match the name, the last one wins.
			for (int x=0; x<ports.length; x++) {
				if (bilparams.getString("bilance_portname").equalsIgnoreCase(ports[x].getSystemPortName())) {
					serPort = ports[x];
				}
			}
			if (serPort == null) {
				Globs.mexbox(context, "Attenzione", 
						"Connessione a bilancia "+bilparams.getString("bilance_descript")+
						"\n\n"+"La porta specificata non è stata trovata nel sistema!"+
						" ("+bilparams.getString("bilance_portname")+")", JOptionPane.WARNING_MESSAGE);
				return false;
			}
			// The port is opened first, and only then are baud rate, data bits, stop bits and
			// parity applied.
			active = serPort.openPort();
			System.out.println("\nOpening "+serPort.getSystemPortName()+
					": "+serPort.getDescriptivePortName()+": "+active);
			if (!active) {
				Globs.mexbox(context, "Attenzione", 
						"Connessione a bilancia "+bilparams.getString("bilance_descript")+
						"\n\n"+"Errore apertura connessione della porta!"+
						" ("+bilparams.getString("bilance_portname")+")", JOptionPane.WARNING_MESSAGE);
				return false;
			}
			serPort.setBaudRate(bilparams.getInt("bilance_velbauds"));
	        serPort.setNumDataBits(bilparams.getInt("bilance_bitdata"));
	        // Stop bits are compared as Double so that 1.5 can be expressed. A value other than 1,
	        // 1.5 or 2 leaves the port's current stop-bit setting.
	        if (bilparams.getDouble("bilance_bitstop").equals(Double.valueOf(1))) {
	        	serPort.setNumStopBits(SerialPort.ONE_STOP_BIT);
	        } else if (bilparams.getDouble("bilance_bitstop").equals(Double.valueOf(1.5))) {
	        	serPort.setNumStopBits(SerialPort.ONE_POINT_FIVE_STOP_BITS);
	        } else if (bilparams.getDouble("bilance_bitstop").equals(Double.valueOf(2))) {
	        	serPort.setNumStopBits(SerialPort.TWO_STOP_BITS);
	        }
	        //PARITY
	        if (bilparams.getInt("bilance_parity").equals(Integer.valueOf(0))) {
	        	serPort.setParity(SerialPort.NO_PARITY);
	        } else if (bilparams.getInt("bilance_parity").equals(Integer.valueOf(1))) {
	        	serPort.setParity(SerialPort.EVEN_PARITY);
	        } else if (bilparams.getInt("bilance_parity").equals(Integer.valueOf(2))) {
	        	serPort.setParity(SerialPort.ODD_PARITY);
	        } else if (bilparams.getInt("bilance_parity").equals(Integer.valueOf(3))) {
	        	serPort.setParity(SerialPort.MARK_PARITY);
	        } else if (bilparams.getInt("bilance_parity").equals(Integer.valueOf(4))) {
	        	serPort.setParity(SerialPort.SPACE_PARITY);
	        }
	        serPort.setFlowControl(SerialPort.FLOW_CONTROL_DISABLED);
	        if (bilparams.getInt("bilance_flowctrl").equals(Integer.valueOf(1))) {
	        } else if (bilparams.getInt("bilance_flowctrl").equals(Integer.valueOf(2))) {
	        }
		} else if (bilparams.getInt("bilance_conntype").equals(Integer.valueOf(1))) {
		//Tipo connessione su rete
		} else if (bilparams.getInt("bilance_conntype").equals(Integer.valueOf(2))) {
			try {
				// For sockets, bilance_portname holds the host, bilance_velbauds holds the TCP
				// port, and bilance_timeoutrice is the connect timeout in milliseconds. A timeout
				// of zero waits without limit.
				sock = new Socket();
				sock.connect(new InetSocketAddress(bilparams.getString("bilance_portname"), 
	        			bilparams.getInt("bilance_velbauds")), bilparams.getInt("bilance_timeoutrice"));
				active = sock.isConnected();
				if (active) {
					System.out.println("Apertura socket: ok");
				} else {
					return false;
				}
				// The writer does not flush automatically, which is why sendCommand calls flush
				// after each print.
				bufw = new PrintWriter(sock.getOutputStream(), false);
	        	bufr = new BufferedReader(new InputStreamReader(sock.getInputStream()));
			} catch (SocketTimeoutException e) {
				disconnect();
				Globs.gest_errore(context, "Connessione a bilancia "+bilparams.getString("bilance_descript")+
						"\n\n"+"Errore di connessione al socket!!", true, true);
				return false;
			} catch (IOException e) {
				disconnect();
				Globs.gest_errore(context, e, true, true);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns the result of closePort for serial. For sockets it returns true even when closing
	 * throws, since that error is only printed. For a serial connection with no port found, it
	 * returns true at once.
	 */
	public boolean disconnect() {
		boolean close = true;
		active = false;
    	//Porta seriale
		if (bilparams.getInt("bilance_conntype").equals(Integer.valueOf(0))) {
			if (serPort == null) return true;
			close = serPort.closePort();
			System.out.println("\n\nClosing "+serPort.getDescriptivePortName()+": "+close);
		} else if (bilparams.getInt("bilance_conntype").equals(Integer.valueOf(1))) {
    	//Tipo connessione su rete
		} else if (bilparams.getInt("bilance_conntype").equals(Integer.valueOf(2))) {
			try {
				if (sock != null) {
					// The socket is closed before its writer and reader, so a reader blocked in
					// getSockRead sees an exception on a closed socket.
					sock.close();
				}
				if (bufw != null) {
					bufw.close();
				}
				if (bufr != null) {
					bufr.close();
				}
				System.out.println("Chiusura socket: ok");
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("Chiusura socket: error");
			}
		}
		return close;
	}
	
	/**
	 * Returns false when the settings are missing, or when the serial port or connected socket is
	 * absent. Only the socket branch writes the command; for serial the method returns true once a
	 * port exists.
	 */
	public boolean sendCommand(Component context, String command) {
		boolean ret = true;
		if (bilparams == null) return false;
		//Porta seriale
		if (bilparams.getInt("bilance_conntype").equals(Integer.valueOf(0))) {
			if (serPort == null) return false;
		} else if (bilparams.getInt("bilance_conntype").equals(Integer.valueOf(1))) {
		//Tipo connessione su rete
		} else if (bilparams.getInt("bilance_conntype").equals(Integer.valueOf(2))) {
			if ((sock == null) || (!sock.isConnected())) return false;
        	try {
				// The command is sent exactly as given, with no terminator added, so any
				// end-of-command characters must already be in the string.
				bufw.print(command);
				bufw.flush();
			} catch (Exception e) {
				Globs.gest_errore(context, e, true, true);
				return false;
			}
		}
		return ret;
	}
	
	/**
	 * Reads one reply character by character and blocks until the terminator, end of stream or an
	 * exception. The terminator is not included, and an empty result becomes null. It returns null
	 * straight away if the socket is missing or closed, or the reader was never created.
	 */
	public String getSockRead(Component context) {
		String ret = null;
		if ((sock == null) || (sock.isClosed()) || (bufr == null)) return ret;
	    try {
	    	StringBuilder builder = new StringBuilder();
		    if (bilparams.getInt("bilance_bilmodel").equals(Integer.valueOf(4))) {
		    	//Modello 4: la risposta termina con LF
		    	int ch;
		    	while ((ch=bufr.read()) != -1 && ch != '\n') {
				    builder.append((char) ch);
		    	}
		    } else {
		    	//Altri modelli: la risposta termina con il carattere nullo
		    	int ch;
				while ((ch=bufr.read()) != -1 && ch != '\0') {
					builder.append((char) ch);
				}
		    }
		    if (!builder.toString().isEmpty()) {
		    	ret = builder.toString();
		    }
		    return ret;
	    } catch (IOException e) {
			// a socket closed by disconnect (the dialog closing) ends the read without an error
			if (!sock.isClosed()) Globs.gest_errore(context, e, true, false);
			return null;
		}
	}
	
	/**
	 * Dispatches on bilance_bilmodel and returns null for empty input, for a wrong length or
	 * frame, and for models or record types with no parser, because readval then stays null.
	 */
	public MyHashMap getReadValues(String data) {
		MyHashMap readval = null;
		if ((data == null) || (data.length() == 0)) return null;
		//Modello 1
		if (bilparams.getInt("bilance_bilmodel").equals(Integer.valueOf(1))) {
			//record a lunghezza fissa
			if (bilparams.getInt("bilance_typericerec").equals(Integer.valueOf(0))) {
				// Fixed 30-character record: index 0 is the scale number and index 1 is the state.
				// The fields are 2–8 tare, 9–15 net, 16–22 unit weight and 23–29 pieces.
				if (data.length() != 30) return null;
				readval = new MyHashMap();
				readval.put("BILANCIA", Globs.chartoint(data.substring(0, 1)));
				int tmpstato = Globs.chartoint(data.substring(1, 2));
				// State digits 0, 2 and 3 map to unstable, stable and centre. Any other digit
				// leaves STATO absent from the map.
				if (tmpstato == 0) {
					readval.put("STATO", PESO_INST);
				} else if (tmpstato == 2) {
					readval.put("STATO", PESO_STAB);
				} else if (tmpstato == 3) {
					readval.put("STATO", PESO_CENT);
				}
				readval.put("TARA", Globs.chartodouble(data.substring(2, 9)));
				readval.put("NETTO", Globs.chartodouble(data.substring(9, 16)));
				readval.put("PMU", Globs.chartodouble(data.substring(16, 23)));
				readval.put("PEZZI", Globs.chartodouble(data.substring(23)));
			} else if (bilparams.getInt("bilance_typericerec").equals(Integer.valueOf(1))) {
			} else if (bilparams.getInt("bilance_typericerec").equals(Integer.valueOf(2))) {
			}
		//Modello 2
		} else if (bilparams.getInt("bilance_bilmodel").equals(Integer.valueOf(2))) {
			//record a lunghezza fissa
			if (bilparams.getInt("bilance_typericerec").equals(Integer.valueOf(0))) {
				// Fixed 21-character record with the state symbol at index 3 and the weight in
				// indexes 5–14. Tare, unit weight and pieces get Globs.DEF_DOUBLE.
				if (data.length() != 21) return null;
				readval = new MyHashMap();
				readval.put("BILANCIA", 1);
				String tmpstato = data.substring(3, 4);
				if (tmpstato.equalsIgnoreCase(" ")) {
					readval.put("STATO", PESO_STAB);
				} else if (tmpstato.equalsIgnoreCase("?")) {
					readval.put("STATO", PESO_INST);
				} else if (tmpstato.equalsIgnoreCase("^")) {
					readval.put("STATO", PESO_OVER);
				} else if (tmpstato.equalsIgnoreCase("V")) {
					readval.put("STATO", PESO_BELOW);
				}
				String tmppeso = data.substring(5, 15);
				// Spaces and square brackets are stripped from the weight text, for example " [
				// 12.5]  " becomes "12.5" before conversion.
				tmppeso = tmppeso.trim().replaceAll(" ", "");
				if (tmppeso.indexOf("[") != -1) {
					tmppeso = tmppeso.replaceAll("\\[", "");
				}
				if (tmppeso.indexOf("]") != -1) {
					tmppeso = tmppeso.replaceAll("\\]", "");
				}
				readval.put("TARA", Globs.DEF_DOUBLE);
				readval.put("NETTO", Globs.chartodouble(tmppeso));
				readval.put("PMU", Globs.DEF_DOUBLE);
				readval.put("PEZZI", Globs.DEF_DOUBLE);
			} else if (bilparams.getInt("bilance_typericerec").equals(Integer.valueOf(1))) {
			} else if (bilparams.getInt("bilance_typericerec").equals(Integer.valueOf(2))) {
			}
		//Modello 3: Venus
		} else if (bilparams.getInt("bilance_bilmodel").equals(Integer.valueOf(3))) {
			// The limit of -1 keeps empty trailing lines. The first line decides the record type,
			// and each later non-empty line is parsed by that type after its angle brackets are
			// removed.
			String[] strlines = data.split("\\n", -1);
			if (strlines.length == 0) return null;
			readval = new MyHashMap();
			readval.put("BILANCIA", 1);
			readval.put("TYPEROW", -1);
			for (int x=0; x<strlines.length; x++) {
				String line = strlines[x];
				if (!line.isEmpty()) {
					if (x == 0) {
						//Individuo il tipo di stringa
						if (line.startsWith("<READ_ARC")) {
							readval.put("TYPEROW", VENUS_TYPEROW_ARC);
						} else if (line.startsWith("<SET_READ_STRUCT")) {
							readval.put("TYPEROW", VENUS_TYPEROW_STC);
						} else if (line.startsWith("<EVENT")) {
							readval.put("TYPEROW", VENUS_TYPEROW_EVT);
						} else if (line.startsWith("<WEIGHT")) {
							readval.put("TYPEROW", VENUS_TYPEROW_WGH);
						}
					} else {
						//Il titolo deve essere stato determinato, altrimenti esco
						if (readval.getInt("TYPEROW").equals(Integer.valueOf(-1))) {
							return readval;
						}
						//Scarto i caratteri "<" e ">"
						line = line.replaceAll(">", "").replaceAll("<", "");
						//READ_ARC
						if (readval.getInt("TYPEROW").equals(VENUS_TYPEROW_ARC)) {
							if (x == 1) {
								String[] tmp = line.split(",", -1);
								//Primo elemento 'ErrorNumber'
								if (tmp.length == 2) {
									readval.put("ERRNUM", Globs.chartoint(tmp[0].substring(
											tmp[0].indexOf("=")+1).trim()));
									readval.put("ERRMEX", tmp[1].replaceAll("\\\\", ""));							
									//qualora ci sia un errore nella lettura, non devo andare avanti
									//nella determinazione dei valori
									if (!readval.getInt("ERRNUM").equals(Integer.valueOf(Globs.DEF_INT))) {
										return readval;
									}
								}
							} else {
								//Estraggo i valori cercando la stringa '='
								String[] tmp = line.split("=", -1);
								if (tmp.length == 2) {
									// Each line with exactly one '=' becomes a string entry with a
									// trimmed key and quotes removed, so NET = "12.5" stores NET
									// as 12.5. A line with two or more '=' signs is skipped.
									readval.put(tmp[0].trim(), tmp[1].trim().replaceAll("\"", ""));
								}
							}
						//SET_READ_STRUCT
						} else if (readval.getInt("TYPEROW").equals(VENUS_TYPEROW_STC)) {
							if (x == 1) {
								String[] tmp = line.split(",", -1);
								//Primo elemento 'ErrorNumber'
								if (tmp.length == 2) {
									readval.put("ERRNUM", Globs.chartoint(tmp[0].substring(
											tmp[0].indexOf("=")+1).trim()));
									readval.put("ERRMEX", tmp[1].replaceAll("\\\\", ""));
									//qualora ci sia un errore nella lettura, non devo andare avanti
									//nella determinazione dei valori
									if (!readval.getInt("ERRNUM").equals(Integer.valueOf(Globs.DEF_INT))) {
										return readval;
									}
								}
							}
						//EVENT
						} else if (readval.getInt("TYPEROW").equals(VENUS_TYPEROW_EVT)) {
							//Estraggo i valori cercando la stringa '='
							String[] tmp = line.split("=", -1);
							if (tmp.length == 2) {
								readval.put(tmp[0].trim(), tmp[1].trim().replaceAll("\"", ""));
							}
						//WEIGHT
						} else if (readval.getInt("TYPEROW").equals(VENUS_TYPEROW_WGH)) {
							//Estraggo i valori cercando la stringa '='
							String[] tmp = line.split("=", -1);
							if (tmp.length == 2) {
								readval.put(tmp[0].trim(), tmp[1].trim().replaceAll("\"", ""));
							}
						}
					}
				}
			}
		//Modello 4: dati tra SOH/ETX con campi separati da '|'
		} else if (bilparams.getInt("bilance_bilmodel").equals(Integer.valueOf(4))) {
			// Needs both SOH and ETX in the text. The payload is taken from after the last ETX up
			// to, but not including, the final character.
			if (!(data.contains(Globs.CHAR_SOH) && data.contains(Globs.CHAR_ETX))) return null;
			String ixdata = data.substring(data.lastIndexOf(Globs.CHAR_ETX)+1, data.length()-1);
			if (Globs.checkNullEmpty(ixdata)) return null;
			readval = new MyHashMap();
			readval.put("BILANCIA", 1);
			if (ixdata.startsWith("I!LV01|")) {
				/* Stato bilancia */
				readval.put("STATO", PESO_STAB);
				/* Peso netto */
				int iniz = ixdata.indexOf("GD01|")+5;
				int fine = ixdata.indexOf("|", iniz);
				String tmpstr = ixdata.substring(iniz, fine);
				tmpstr = tmpstr.trim().replaceAll(" ", "");
				if (tmpstr.indexOf(",") != -1) {
					tmpstr = tmpstr.replace(",", ".");
				}
				readval.put("NETTO", Globs.chartodouble(tmpstr));
				/* Tara */
				iniz = ixdata.indexOf("GD02|")+5;
				fine = ixdata.indexOf("|", iniz);
				tmpstr = ixdata.substring(iniz, fine);
				tmpstr = tmpstr.trim().replaceAll(" ", "");
				if (tmpstr.indexOf(",") != -1) {
					tmpstr = tmpstr.replace(",", ".");
				}
				readval.put("TARA", Globs.chartodouble(tmpstr));
				/* Lordo */
				iniz = ixdata.indexOf("GD07|")+5;
				fine = ixdata.indexOf("|", iniz);
				tmpstr = ixdata.substring(iniz, fine);
				tmpstr = tmpstr.trim().replaceAll(" ", "");
				if (tmpstr.indexOf(",") != -1) {
					tmpstr = tmpstr.replace(",", ".");
				}
				readval.put("LORDO", Globs.chartodouble(tmpstr));
				//Pezzi non ritornati
				readval.put("PEZZI", Globs.DEF_DOUBLE);
			} else if (ixdata.startsWith("I!GV01|")) {
				int iniz = -1;
				int fine = -1;
				String tmpstr = null;
				/* Stato bilancia */
				readval.put("STATO", PESO_STAB);
				// The flag characters are checked in order, so a later match overwrites an earlier
				// one: over range wins over below zero, which wins over unstable. The flag text
				// needs at least four characters.
				iniz = ixdata.indexOf("GT0A|");
				fine = ixdata.indexOf("|", iniz+5);
				if ((iniz != -1) && (fine != -1)) {
					tmpstr = ixdata.substring(iniz+5, fine);
					tmpstr = tmpstr.trim().replaceAll(" ", "");
					//se la seconda è 0, il peso è instabile
					if (tmpstr.charAt(1) == '0') readval.put("STATO", PESO_INST);
					//se la terza è 1, il peso è sotto lo 0
					if (tmpstr.charAt(2) == '1') readval.put("STATO", PESO_BELOW);
					//se la quarta è 1, il peso è sopra la portata max
					if (tmpstr.charAt(3) == '1') readval.put("STATO", PESO_OVER);
				}
				// The number of decimals defaults to 1 when the GW01 field is missing.
				int scala_val = 1;
				iniz = ixdata.indexOf("GW01|");
				fine = ixdata.indexOf("|", iniz+5);
				if ((iniz != -1) && (fine != -1)) {
					tmpstr = ixdata.substring(iniz+5, fine);
					tmpstr = tmpstr.trim().replaceAll(" ", "");
					scala_val = Globs.chartoint(tmpstr);
				}
				/*Peso definitivo - rimuovo tutto fino all'ultimo
				  carattere ';' compreso, quello che resta è il valore del lordo*/
				iniz = ixdata.indexOf("GD07|");
				fine = ixdata.indexOf("|", iniz+5);
				if ((iniz != -1) && (fine != -1)) {
					tmpstr = ixdata.substring(iniz+5, fine);
					tmpstr = tmpstr.trim().replaceAll(" ", "");
					// Only the text after the last ';' is kept. For example, with GW01 set to 2
					// and a GD07 value of "A;12345", the gross weight is 12345/10^2 = 123.45,
					// rounded to 2 decimals.
					iniz = tmpstr.lastIndexOf(";")+1;
					tmpstr = tmpstr.substring(iniz);
					readval.put("LORDO", Globs.DoubleRound(Globs.chartodouble(tmpstr)/Math.pow(10, scala_val), scala_val));
				}
				//Pezzi non ritornati
				readval.put("PEZZI", Globs.DEF_DOUBLE);
			} else {
				// A payload with neither of the two known prefixes yields no values.
				return null;
			}
		//Modello 5: peso lordo nei primi 6 caratteri, in decimi
		} else if (bilparams.getInt("bilance_bilmodel").equals(Integer.valueOf(5))) {
			// The first six characters hold the gross weight in tenths, so "012345" gives 1234.5.
			// A converted value equal to Globs.DEF_DOUBLE is stored without dividing.
			readval = new MyHashMap();
			if (data.length() < 6) return null;
			readval.put("BILANCIA", 1);
			readval.put("STATO", PESO_STAB);
			Double pesolordo = Globs.chartodouble(data.substring(0, 6));
			if (!pesolordo.equals(Globs.DEF_DOUBLE)) {
				pesolordo = Globs.DoubleRound(pesolordo/10, 1);
			}
			readval.put("NETTO", Globs.DEF_DOUBLE);
			readval.put("TARA", Globs.DEF_DOUBLE);
			readval.put("LORDO", pesolordo);
			readval.put("PEZZI", Globs.DEF_DOUBLE);
		}
		// Models 1 to 5 may add keys that others lack: only model 3 adds TYPEROW and the pairs it
		// reads, only model 4 adds LORDO among the weights, and model 5 always sets NETTO to
		// Globs.DEF_DOUBLE.
		return readval;
	}
}
