// Stand-in for the monitoring agent xmlsender, which is a separate program not in this repository.
// It only prints the command it was given, so that the scripts the installer writes can be run.
public class xmlsender {

	public static void main(String[] args)
	{
		System.out.println("xmlsender stand-in: "+(args.length>0?args[0]:"no command"));
	}
}
