/*
 * Reads a 3D image volume whose raw voxels sit in a separate .img file described by MHD metadata,
 * and serves whole slices, single voxels, voxel rows, rendered slice images and conversions
 * between voxel indices and real-world coordinates. The MHDFile constructor runs initMHDFile
 * first, which sets the dimensions, spacing, offset, matrices, element type and data file path
 * that every read depends on. Reads go forward through one buffered stream whose position is
 * tracked in voxelNr; when a skip or read on it falls short, a second FileInputStream tracked by
 * fisVoxelNr delivers the data instead. Loaded slices are kept in a soft-reference cache, and
 * optionally in a full voxel array, and currentSlice, currentData and currentImage hold the last
 * loaded slice for reuse. A volume marked as a mask renders its slices by copying pixels out of
 * the volume set with setMaskedVolume.
 */
package dfki.km.medico.srdb.datatypes.volume;

import dfki.km.medico.tsa.generated.unified.DICOMMatrix;
import dfki.km.medico.tsa.generated.unified.MHDFile;
import dfki.km.medico.tsa.generated.unified.Patient;
import dfki.km.medico.tsa.generated.unified.Person;
import dfki.km.medico.tsa.generated.unified.Series;
import dfki.km.medico.tsa.generated.unified.Study;

import dm.data.DataObject;
import dm.data.volume.DataVolume;

import ij.io.FileInfo;
import ij.io.FileOpener;
import ij.process.ShortProcessor;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point3f;
import javax.vecmath.SingularMatrixException;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import org.ontoware.aifbcommons.collection.ClosableIterator;

public class SRDBIMGVolume
implements DataVolume
{

	public  void setSeriesID(String seriesID)
	{
		this.seriesID = seriesID;
	}

        private static final long serialVersionUID = 592647706305140114L;

        /**
         * Used to warn about a zero z-spacing or a singular transform matrix while metadata is
         * parsed.
         */
        protected transient Logger logger = Logger.getLogger(SRDBIMGVolume.class.getName());
	
	/**
	 * Primary key; initMHDFile sets it to the series ID and setPrimaryKey can replace it.
	 */
	private String key = null;
	
	/**
	 * Class label and weight default to 0 and 1 until setClassNr or setWeight change them.
	 */
	private int classNr = 0;
	private double weight = 1.;

	private String seriesID = null;
	private String studyID = null;
	private String patientID = null;
	private String accessionNumber = null;
	private boolean isMask = false;
	private String organ = null;
	private String organObject = null;
	private String segmentType = null;
	/**
	 * Volume that getSlice copies pixels from when this volume is a mask; without it a mask
	 * renders its own values.
	 */
	private SRDBIMGVolume maskedVolume = null;
	/**
	 * When true only voxels that are nonzero in this mask are copied from the masked volume; when
	 * false the whole covered rectangle is copied.
	 */
	private boolean maskEnabled = false;
	
	/**
	 * filename is the metadata (.mhd) path, imgFilename the raw voxel file that every stream
	 * opens.
	 */
	private String filename;
	private String imgFilename;

	/**
	 * Forward-only stream over the raw file; voxelNr is the index of the next voxel it will
	 * deliver, counted from the file start and reset to 0 whenever the stream is reopened.
	 */
	private BufferedInputStream is = null;
	private long voxelNr = 0;

	// second stream, used when the buffered stream cannot skip far enough
	private FileInputStream fis = null;
	/**
	 * Index of the next voxel fis will deliver, kept in step by updateFisPosition and the reads
	 * that use fis.
	 */
	private long fisVoxelNr = 0;
		
	private String examinationDate = null;

	private String modality = null;
	/**
	 * Stays "U" unless the patient links to a person whose sex is read in initMHDFile.
	 */
	private String pat_sex = "U";
	/**
	 * Number of slices, the third DimSize value; a slice holds width * height voxels stored row by
	 * row.
	 */
	private int size;

    private int width, height;
    
    /**
     * spacing and offset hold three values each from ElementSpacing and Offset; intensityRange
     * holds the lower and upper intensity bound.
     */
    private double[] spacing = new double[3];
    private double[] offset = new double[3];
    private short[] intensityRange = new short[2];
	private String imageOrientationPatient;
    
	
	
	/**
	 * transformationMatrix maps voxel indices to real-world directions before the offset is added;
	 * inverseTransformationMatrix is its inverse, or null when the matrix is singular.
	 */
	private Matrix3d transformationMatrix = null;
	private Matrix3d inverseTransformationMatrix = null;
	private Matrix3d imageOrientationPatientMatrix = null;
	
	/**
	 * Nine whitespace-separated values of TransformMatrix, kept as text for
	 * getTransformMatrixString.
	 */
	private String transformMatrixString = null;
	
	/**
	 * Offset multiplied by the inverse matrix, subtracted after the inverse transform so that a
	 * point becomes inverse * (point - offset).
	 */
	private Tuple3d transformedOffset = null;
    
	/**
	 * Slice whose data currentData holds, also used as a position hint for the stream; -1 means no
	 * slice is current.
	 */
	private int currentSlice = -1;
    /**
     * Soft references let the garbage collector drop cached slices under memory pressure, so each
     * lookup must treat a cleared reference (get returning null) as a cache miss.
     */
    private final Map<Integer, SoftReference<short[]>> images = new HashMap<Integer, SoftReference<short[]>>();
    /**
     * Full slice-by-slice array built by getVoxels; when present every read answers from it, and
     * gc() drops it.
     */
    private short[][] voxels = null;

    /**
     * currentImage is built from currentData on demand and set back to null whenever loadSlice
     * changes currentData.
     */
    private short[] currentData = null;
    private Image currentImage = null;

    /**
     * 16-bit unsigned gray color model, passed to every ShortProcessor that renders a slice.
     */
    private ColorModel colorModel;

    
    /**
     * MET_USHORT voxels take two bytes each and MET_UCHAR voxels one; the default intensity range
     * 0..4095 is used when the metadata has no IntensityRange.
     */
    public static final int MET_USHORT = 0;
    public static final int MET_UCHAR = 1;
    public static final short DEFAULT_MIN_INTENSITY = 0;
    public  static final short DEFAULT_MAX_INTENSITY = 4095;
    

    /**
     * Switched to MET_UCHAR by initMHDFile only when ElementType is exactly "MET_UCHAR".
     */
    private int inputFormat = MET_USHORT;
	

    /**
     * Parses the metadata before anything else; the raw file is not opened until the first read.
     */
    public SRDBIMGVolume(MHDFile file) {
        initMHDFile(file);                

        currentSlice = -1;
        FileInfo fi = new FileInfo();
        fi.fileType = FileInfo.GRAY16_UNSIGNED;
        fi.whiteIsZero = false;
        colorModel = new FileOpener(fi).createColorModel(fi);
    }
	
	/**
	 * Identifying strings become "n/a" and the dimensions stay 0, so with size 0 getPixels and
	 * getSlice reject every slice number.
	 */
	public SRDBIMGVolume() {
		
		
		patientID = "n/a";
		pat_sex = "n/a";
		studyID = "n/a";
		seriesID = "n/a";
		filename = "n/a";
		accessionNumber = "n/a";
		
		currentSlice = -1;
            		
		FileInfo fi = new FileInfo();
        fi.fileType = FileInfo.GRAY16_UNSIGNED;
        fi.whiteIsZero = false;
	    

	}

    
	@Override
    public boolean equal(DataObject d){
        return equals(d);
    }

    @Override
    public boolean equals(DataObject d) {
        if(imgFilename == null) 
            return false;
        try
        {
            return imgFilename.equals(((SRDBIMGVolume)d).imgFilename);
        }
        catch (ClassCastException e)
        {
            return false;
        }
    }

    @Override
	protected void finalize() throws Throwable {
		
		if ( is != null )
		{
			is.close();
		}
			
		if ( fis != null )
		{
			fis.close();
		}
	}

	/**
	 * Drops only the full voxel array; the soft-reference cache and the open streams stay as they
	 * are.
	 */
	public void gc() {
		voxels = null;

	}

	public String getAccesionNumber() {
		return accessionNumber;
	}
	
    public int getClassNr() {
       return classNr;
    }



    /**
     * A new array on each call, ordered width, height, slice count.
     */
    public int[] getDimension() {
        
        return new int[]{width, height, size};
    }

    

    public String getExaminationDate() {
        return examinationDate;
    }

    
    

    public String getFilename() {
        return filename;
    }

    
    
    
    public String getImageOrientationPatient()
    {
    	return imageOrientationPatient;
    }
    
    public String getImgFilename() {
        return imgFilename;
    }

    
    
    

    protected int getInputFormat() {
        return inputFormat;
    }

    

    /**
     * Returns the internal array, so changes made by a caller change this volume's range.
     */
    public short[] getIntensityRange() {
        return intensityRange;
    }

    
    
    
    

	public Matrix3d getInverseTransformationMatrix() {
		return inverseTransformationMatrix;
	}



    public String getModality() {
        return modality;
    }

    
    /**
     * Returns the internal array, so changes made by a caller shift every later coordinate
     * conversion.
     */
    public double[] getOffset() {
        return offset;
    }
    
	public String getOrgan()
	{
		return organ;
	}
    
    
    public String getPat_sex() {
        return pat_sex;
    }


    public String getPatientID() {
		return patientID;
	}


    @Override
    public short[] getPixels(int i) throws NoSuchElementException, IOException {
        if(i >= 0 && i < size){                 
            loadSlice(i);
            return currentData;
        }else{
            throw new NoSuchElementException("Slice number must be in [0," + (size-1) + 
                        "]; is " + i);
        }
    }

    @Override
	public String getPrimaryKey() {
		return key;
	}

    @Override
    public double[] getRealWorldCoordinates(int[] voxel_coordinates) {
        
        if(voxel_coordinates[0] < 0 || voxel_coordinates[0] >= width)
            throw new NoSuchElementException("Illegal voxel coordinate " + 
                Arrays.toString(voxel_coordinates) + "; width must be in [0," + width + "[");
        
        if(voxel_coordinates[1] < 0 || voxel_coordinates[1] >= height)
            throw new NoSuchElementException("Illegal voxel coordinate " +
                Arrays.toString(voxel_coordinates) + "; height must be in [0," + height + "[");
        
        if(voxel_coordinates[2] < 0 || voxel_coordinates[2] >= size)
            throw new NoSuchElementException("Illegal voxel coordinate " +
                Arrays.toString(voxel_coordinates) + "; depth must be in [0," + size + "[");
        
        Tuple3d tmp = new Vector3d(new double[]{voxel_coordinates[0], voxel_coordinates[1], voxel_coordinates[2]});
        transformationMatrix.transform(tmp);
        tmp.add(new Vector3d(new double[]{offset[0], offset[1], offset[2]}));
        
        return new double[]{tmp.x, tmp.y, tmp.z};
    }
    
	public String getSegmentType()
	{
		return segmentType;
	}
	public String getSeriesID() {
		return seriesID;
	}
	
	public int getSize() {
		return size;
	}
    

    @Override
    public Image getSlice(int i) throws NoSuchElementException {
        if(i < 0 || i >= size){
            throw new NoSuchElementException("Slice number must be in [0," + (size-1) + "]");
        }else{
            try {
                loadSlice(i);
            } catch (IOException e) {
                e.printStackTrace();
                // Checked IOException is rethrown unchecked because the interface method declares
                // only NoSuchElementException.
                throw new RuntimeException("Slice number " + i + 
                    " could not be loaded: " + e.getMessage());
            }
            
            if(currentImage == null){
                ShortProcessor sp; 
                        
                // A mask without a masked volume falls through and renders its own values.
                if(isMask && maskedVolume != null){
                    
                    short[] subimage = new short[width * height];
                    
                    // The mask's offset is mapped through the masked volume's inverse matrix
                    // without subtracting any offset and rounded, giving the column, row and slice
                    // where the mask starts inside the masked volume.
                    int[] vc = maskedVolume.getVoxelCoordinates4RelativePoint(getOffset());
                    
                    short[] maskSlice = null;
                    
                    try
                    {
                        // Mask slice i maps to masked slice vc[2] + i; example: vc = (10, 20, 5)
                        // and i = 2 read masked slice 7, whose row 20, column 10 becomes the
                        // mask's pixel (0, 0).
                        maskSlice = maskedVolume.getPixels(vc[2] + i);
                    }
                    catch (IOException e) 
                    {
                    	e.printStackTrace();
                    	throw new RuntimeException("Slice number " + i + 
                                " could not be loaded from masked volume: " + e.getMessage());
                    }
                    
                    // copy the part of the masked volume covered by this mask
                    for(int row = 0; row < height; row++){
                        for(int col = 0; col < width; col++){                        	
                            // Positions left uncopied stay 0 from the new array, so with the mask
                            // enabled background voxels render black.
                            if(!maskEnabled || currentData[(row) * width + (col)] != 0)
                            {
                                // Indexes the masked slice with its own width, since its rows are
                                // usually longer than the mask's.
                                subimage[(row) * width + (col)] =  maskSlice[(vc[1]+row) * maskedVolume.width + vc[0] + col];
                            }
                        }
                    }   
                    
                    sp = new ShortProcessor(width, height, subimage, colorModel);
                }else{
                    sp = new ShortProcessor(width, height, currentData, colorModel);
                }
                
                currentImage = sp.createImage();                
            }
            
            return currentImage;
        }
        
    }
    
	public double[] getSpacing() {
		return spacing;
	}
	public String getStudyID() {
		return studyID;
	}

	public String getTransformMatrixString()
	{
		return transformMatrixString;
	}
	
	
	/**
	 * Looks for the voxel in the full array, then the slice cache, and only then reads it from the
	 * raw file; x, y and z themselves are not range-checked here.
	 */
	public short getVoxel(int[] xyz) 
	{
		if ( xyz.length != 3 )
		{
			throw new IllegalArgumentException( "This voxel must be of length " );
		}
        
		if(voxels != null){
			return voxels[xyz[2]][xyz[1] * width + xyz[0]];
		}
		
		final int sliceNr = xyz[2];
		
		final SoftReference<short[]> img = images.get( sliceNr );
		
		if ( img != null )
    	{
			final short[] data =  img.get();
    		if ( data != null )
    		{
    			return data[xyz[1] * width + xyz[0]];
    		}
    	}
		
		
		// Linear file index, slice-major then row then column. Example: width and height 512 and
		// voxel (3, 2, 1) give 262144 + 1024 + 3 = 263171.
		final long vnr = sliceNr * width * height + xyz[1] * width + xyz[0];
		
		short voxel = -1;
    	try 
    	{
    		// The stream cannot go back, so a target before the stream's position reopens the file
    		// from its start.
    		if ( is == null || voxelNr > vnr )
    		{
    			if ( is != null )
    			{
    				is.close();
    			}
    			
    			is = new BufferedInputStream( new FileInputStream( new File( imgFilename ) ) );
    			
    			voxelNr = 0;
    			// The reopened stream sits at the start of the file, so no slice is current.
    			currentSlice = -1; 
    		}
        	// voxelNr counts the voxels consumed, so the gap to skip is vnr - voxelNr voxels.
        	// Example: voxelNr 10 and vnr 15 give 5 voxels, which is 10 bytes for MET_USHORT.
        	if ( vnr > voxelNr )
        	{                
        		long skip = 0;
        		if(inputFormat == MET_USHORT)
        			skip = (vnr - voxelNr) * 2;
        		else
    				skip = vnr - voxelNr;
        		// The buffered stream may skip fewer bytes than asked, so the count returned
        		// decides what happens next.
        		final long skipped = is.skip( skip );
                
        		if ( skipped == -1 )
        		{
        			throw new IOException( "attempt to skip " + skip + " bytes was not sucessful; starting slice: " + currentSlice + ", target slice: " + sliceNr + ", voxelNr: " + voxelNr );
        		}
        		// After a short skip voxelNr is advanced by what was skipped so it stays in step
        		// with the stream; an odd byte count would leave a 16-bit stream inside a voxel,
        		// so the stream is reopened at the start instead.
        		if ( skipped != skip )
        		{
        			if(inputFormat == MET_USHORT){
	        			if ( skipped % 2 != 0 )
	        			{
	        				currentSlice = -1;
	        				voxelNr = 0;
	        				is.close();
	        				is = new BufferedInputStream( new FileInputStream( new File( imgFilename ) ) );
	        			}
	        			else
	        			{
	        				voxelNr += skipped / 2;
	        				currentSlice = (int) (voxelNr / (width*height));
	        			}
        			}
        			else
        			{
        				voxelNr += skipped;
        				currentSlice = (int) (voxelNr / (width*height));
        			}
        			// Moves the second stream to the target voxel so the value can be read there
        			// instead.
        			updateFisPosition( vnr, null );
        			
    				if ( inputFormat == MET_USHORT )
                    {
    					voxel = readShort( fis );
                    }
    				else
                    {
                        voxel = readUChar( fis );
                    }
    				fisVoxelNr++;
    				// Returns early, leaving voxelNr and currentSlice at the values set after the
    				// short skip.
    				return voxel;
        			
        		} 
        	}
        	// Reached when the skip was complete or the stream already stood at the target voxel.
        	if ( inputFormat == MET_USHORT )
            {
        		voxel = readShort( is );
            }
			else
            {
                voxel = readUChar( is );
            }
        	
    	} 
    	catch ( IOException e )
    	{
    		e.printStackTrace();
			throw new RuntimeException( "Voxel " + Arrays.toString( xyz ) + " of volume '" + filename + "'" +
					" could not be loaded: " + e.getMessage(), e );
    	}
    	
    	// The stream now stands just past the voxel that was read.
    	voxelNr = vnr + 1;
    	currentSlice = sliceNr;
    	
        // The stream moved, and currentSlice now names the target slice, so clearing currentData
        // stops loadSlice from taking its early return with data from another slice.
        currentData = null;
    	
    	return voxel;
	}

    @Override
    public int[] getVoxelCoordinates(double[] point) {

        int[] voxel_coordinates = getVoxelCoordinates(
        		point, getInverseTransformationMatrix(), transformedOffset);

        if(voxel_coordinates[0] < 0 || voxel_coordinates[0] >= width)
            throw new NoSuchElementException("Illegal voxel coordinate " + 
                Arrays.toString(voxel_coordinates) + "; width must be in [0," + width + "[");
        
        if(voxel_coordinates[1] < 0 || voxel_coordinates[1] >= height)
            throw new NoSuchElementException("Illegal voxel coordinate " +
                Arrays.toString(voxel_coordinates) + "; height must be in [0," + height + "[");
        
        if(voxel_coordinates[2] < 0 || voxel_coordinates[2] >= size)
            throw new NoSuchElementException("Illegal voxel coordinate " +
                Arrays.toString(voxel_coordinates) + "; depth must be in [0," + size + "[");

        return voxel_coordinates;
    }
    
    /**
     * Applies only the inverse matrix, subtracting no offset, so the point is taken as a
     * displacement from this volume's origin; the error messages include toString for context.
     */
    public int[] getVoxelCoordinates4RelativePoint(double[] point) {

        int[] voxel_coordinates = getVoxelCoordinates(point, getInverseTransformationMatrix());

        if(voxel_coordinates[0] < 0 || voxel_coordinates[0] >= width)
        {
        	throw new NoSuchElementException("Illegal voxel coordinate " + 
                    Arrays.toString(voxel_coordinates) + " for " + Arrays.toString(point) + ";\n" + "width must be in [0," + width + "[" + " for " + this.toString());
        }
        
        if(voxel_coordinates[1] < 0 || voxel_coordinates[1] >= height)
        {
        	throw new NoSuchElementException("Illegal voxel coordinate " +
                    Arrays.toString(voxel_coordinates) + " for " + Arrays.toString(point) + ";\n" + "height must be in [0," + height + "[" + " for " + this.toString());
        }
        
        if(voxel_coordinates[2] < 0 || voxel_coordinates[2] >= size)
        {
        	throw new NoSuchElementException("Illegal voxel coordinate " +
                    Arrays.toString(voxel_coordinates) + " for " + Arrays.toString(point) + ";\n" + "depth must be in [0," + size + "[" + " for " + this.toString());
        }

        return voxel_coordinates;
    }

	/**
	 * Returns a copy of row y of slice z, width voxels long, from the full array, the cache or the
	 * raw file in that order.
	 */
	public short[] getVoxelLine( int y, int z )
	{
		if ( y >= height || y < 0 || z >= size || z < 0  )
		{
			throw new IllegalArgumentException( "y,z-Coordinates must be in [0," + (height-1) + "],[0," + (size-1) + "]; is " + y + "," + z );
		}
		
		if(voxels != null){
			return Arrays.copyOfRange(voxels[z], y * width, (y+1) * width);
		}
		
		final int sliceNr = z;
		
		final SoftReference<short[]> img = images.get( sliceNr );
		
		if ( img != null )
    	{
    		final short[] data =  img.get(); 
    		if ( data != null )
    		{
    			return Arrays.copyOfRange(data, y * width, (y+1) * width);
    		}
    	}
		
		
		// Index of the first voxel of the requested row.
		final long vnr = sliceNr * width * height + y * width;
		
		short[] voxelLine = null;
    	try 
    	{
    		if ( is == null || voxelNr > vnr )
    		{
    			if ( is != null )
    			{
    				is.close();
    			}
    			
    			is = new BufferedInputStream( new FileInputStream( new File( imgFilename ) ) );
    			
    			voxelNr = 0;
    			currentSlice = -1; 
    		}
    		
    		// One row of raw bytes, two per voxel for MET_USHORT.
    		final byte[] bytes = new byte[ inputFormat == MET_USHORT ? 2 * width : width ];

        	if ( vnr >= voxelNr )
        	{                
        		final long skip;
        		if(inputFormat == MET_USHORT)
        			skip = (vnr - voxelNr) * 2;
        		else
        			skip = vnr - voxelNr;
        		// The skip may be zero when the stream already stands at the row start.
        		long skipped = is.skip( skip );
                
        		if ( skipped == -1 )
        		{
        			throw new IOException( "attempt to skip " + skip + " bytes was not sucessful; starting slice: " + currentSlice + ", target slice: " + sliceNr + ", voxelNr: " + voxelNr );
        		}
        		
        		// A short skip updates voxelNr as in getVoxel and then reads the whole row through
        		// the second stream.
        		if ( skipped != skip )
        		{
        			if(inputFormat == MET_USHORT ){
	        			if ( skipped % 2 != 0 )
	        			{
	        				currentSlice = -1;
	        				voxelNr = 0;
	        				is.close();
	        				is = new BufferedInputStream( new FileInputStream( new File( imgFilename ) ) );
	        			}
	        			else
	        			{
	        				
	        				voxelNr += skipped / 2;
	        				currentSlice = (int) (voxelNr / (width*height));
	        			}
        			}
        			else {
        				
    					voxelNr += skipped;
    					currentSlice = (int) (voxelNr / (width*height));
        			}
        			updateFisPosition( vnr, null );
        			
        			// A single read on the file stream; fewer bytes than one row raises
        			// IOException.
        			int _r = fis.read( bytes );
        			if ( _r != bytes.length )
        			{
        				throw new IOException( "Could not read a voxel line of size " + bytes.length + "; got " + _r );
        			}
    				fisVoxelNr += inputFormat == MET_USHORT ? _r / 2 : _r;
        			
        		} 
        		else 
        		{        			
        			// A full read moves the position past the last voxel of the row, to vnr +
        			// width. A short read falls back to fis at the start of the row.
        			int _r = is.read( bytes );
        			
        			if ( _r != bytes.length )
        			{
        				if ( inputFormat == MET_USHORT && _r % 2 != 0){
        					currentSlice = -1;
            				voxelNr = 0;
            				is.close();
            				is = new BufferedInputStream( new FileInputStream( new File( imgFilename ) ) );
        				}
        				else 
        				{
        					voxelNr += inputFormat == MET_USHORT ? _r / 2 : _r;
        					currentSlice = (int) (voxelNr / (width*height));
        				}
        				
            			updateFisPosition( vnr, null );
            			
            			_r = fis.read( bytes );
						fisVoxelNr += inputFormat == MET_USHORT ? _r / 2 : _r;
            			
            			if ( _r != bytes.length )
            			{
            				throw new IOException( "Could not read a voxel line of size " + bytes.length + "; got " + _r );
            			}
        			}
        			else
        			{
        				// The whole row was consumed, so the stream stands at the first voxel
        				// after it.
        				voxelNr = vnr +  width;
        				currentSlice = sliceNr;
        			}
        		}
        	}
        	
        	
    		// Decodes the row's bytes with the volume's element type.
    		voxelLine = readVoxels( bytes );
    	} 
    	catch ( IOException e )
    	{
    		e.printStackTrace();
			throw new RuntimeException( "Voxel line " + y + "," + z + " of volume '" + filename + "'" +
					" could not be loaded: " + e.getMessage(), e );
    	}
    	
        // Cleared for the same reason as in getVoxel: the stream moved away from the current
        // slice's data.
        currentData = null;
		
    	
    	return voxelLine;
	}
    
	/**
	 * Loads every slice in ascending order, so after each slice the stream stands at the start of
	 * the next and no reopening is needed; the result holds size * width * height shorts and later
	 * calls return the same arrays.
	 */
	public short[][] getVoxels()
	{
		if ( voxels != null )
		{
			return voxels;
		}
		else
		{
			short[][] _voxels = new short[size][];
			for ( int i = 0; i < size; i++ )
			{
				try 
				{
					loadSlice( i );
				} 
				catch ( IOException e ) 
				{
					e.printStackTrace();
					throw new RuntimeException( "IOException when (re-)loading slice " + i + " of '" + imgFilename + "': "
							+ e.getMessage(), e );
				}
				
				// Keeps the same array that the slice cache references.
				_voxels[i] = currentData;
			}
			
			this.voxels = _voxels;
			
			return this.voxels;
		}
	}

	public double getWeight()
	{
		return weight;
	}
	

	/**
	 * Returns the first element or null when the iterator is empty, and always closes the
	 * iterator.
	 */
	private <T> T getValueFromIterator(ClosableIterator<T> iter){
		T var = null;
		if(iter.hasNext()){
			var = iter.next();
			
		}
		iter.close();
		return var;
		
	}

	
	/**
	 * Order matters: size must be parsed before the spacing check, and the offset before the
	 * matrix block that transforms it.
	 */
	private void initMHDFile(MHDFile file) {
        filename = file.getResource().asURI().asJavaURI().getPath(); 

        String str = getValueFromIterator(file.getAllDimSize());
        // Splits on single whitespace characters; tokens beyond the first three are ignored.
        String[] split = str.split("\\s");
        if(split.length < 3)
        	throw new IllegalArgumentException("parameter 'DimSize' in .mhd properties of '" 
        		+ file + "' must have 3 dimensions");
        
        width = Integer.parseInt(split[0]);
        height = Integer.parseInt(split[1]);
        size = Integer.parseInt(split[2]);
                
        if (width <= 0 || height <= 0 || size <= 0) 
        	throw new IllegalArgumentException(".mhd file '" + 
        		filename + "' must contain positive dimensions; is [" + width + "," + height + "," + size + "]");
                
        str = getValueFromIterator(file.getAllElementSpacing());

        
        split = str.split("\\s");
        if(split.length < 3)
        	throw new IllegalArgumentException("parameter 'ElementSpacing' in .mhd properties of '" 
        		+ file + "' must have 3 dimensions");
                
        spacing[0] = Double.parseDouble(split[0]);
        spacing[1] = Double.parseDouble(split[1]);
        spacing[2] = Double.parseDouble(split[2]);
                
        
        
        // A single-slice volume may have zero or negative z-spacing; several slices with zero
        // z-spacing only log a warning, while negative values are rejected.
        if (spacing[0] <= 0 || spacing[1] <= 0 || (spacing[2] < 0 && size > 1))
        	throw new IllegalArgumentException(".mhd file '" + filename
        		+ "' must contain positive spacing; is " + Arrays.toString(spacing));
        else 
        	if (spacing[2] == 0 && size > 1) logger.warning(".mhd file '" + filename + "' should contain a positive z-spacing for a Volume of size " + size
        			+ "; is " + spacing[2]);
        
        str = getValueFromIterator(file.getAllOffset());
        
                
        split = str.split("\\s");
        if(split.length < 3)
        	throw new IllegalArgumentException("parameter 'Offset' in .mhd properties of '" 
        		+ file + "' must have 3 dimensions");
        
                
        offset[0] = Double.parseDouble(split[0]);
        offset[1] = Double.parseDouble(split[1]);
        offset[2] = Double.parseDouble(split[2]);        
        

        str = getValueFromIterator(file.getAllIntensityRange());

        if(str != null){
            split = str.split("\\s");
        	 // Exactly two values are required and each must fit a signed short.
        	 if (split.length != 2) throw new IllegalArgumentException("IntensityRange must have 2 entries: '<from> <to>'");
	        	intensityRange[0] = Short.parseShort(split[0]);
	        	intensityRange[1] = Short.parseShort(split[1]);
	           
        }else{
            intensityRange[0] = DEFAULT_MIN_INTENSITY;
            intensityRange[1] = DEFAULT_MAX_INTENSITY;
        }
        
        
        transformMatrixString = getValueFromIterator(file.getAllTransformMatrix());
                        
        // Nine values in row-major order; example: "1 0 0 0 1 0 0 0 1" gives the identity.
        split = transformMatrixString.split("\\s");
        inverseTransformationMatrix = new Matrix3d();
        
        for(int row = 0; row < 3; row++){
        	for(int col = 0; col < 3; col++){
        		inverseTransformationMatrix.setElement(row, col, Double.parseDouble(split[row*3 + col]));
        	}
        }
    	
        // The forward matrix is copied before invert() overwrites the original in place.
        transformationMatrix = (Matrix3d) inverseTransformationMatrix.clone();

        try {
            inverseTransformationMatrix.invert();
            
            
            transformedOffset = new Vector3d(offset[0], offset[1], offset[2]);
            
            inverseTransformationMatrix.transform(transformedOffset);
        } 
        catch (SingularMatrixException e) 
        {
        	// With a singular matrix the inverse becomes null and transformedOffset stays null, so
        	// conversions from real-world points to voxels cannot be computed for this volume.
        	logger.warning("Transformation matrix is singular: \n\tleave it 'null' --> no real-world coordinates\n\t\tcan be applied for this image volume (NullPointers).");
        	inverseTransformationMatrix  = null;
        }


            // Used as-is as the path for every stream; a relative path resolves against the
            // working directory.
            imgFilename = getValueFromIterator(file.getAllElementDataFile());
            
            // IDs come from the first linked study, series and patient.
            Study study = getValueFromIterator(file.getAllContainsStudy());
            Series series = getValueFromIterator(file.getAllContainsSeries());
            Patient patient = getValueFromIterator(file.getAllContainsPatient());
            
            seriesID = getValueFromIterator(series.getAllSeriesInstanceID());
            studyID = getValueFromIterator(study.getAllStudyID());
            patientID = getValueFromIterator(patient.getAllPatientID());
    			
            
            
            accessionNumber = getValueFromIterator(study.getAllAccessionNumber());

            modality = getValueFromIterator(series.getAllModality());

            Person person = getValueFromIterator(patient.getAllReferToPerson());
            if (person != null) {
                pat_sex = getValueFromIterator(person.getAllSex());
            }
            
			Calendar cal 
                = getValueFromIterator(study.getAllStudyDate());
            
            if (cal != null) {
                // Stored as Date.toString text of the study date.
                this.examinationDate = cal.getTime().toString();
            }
            

               
            key =  seriesID;
            
            
            
            // Any element type other than "MET_UCHAR", or none, keeps the 16-bit default.
            str = getValueFromIterator(file.getAllElementType());
					if ( str != null && str.equals( "MET_UCHAR" ) )
					{
						inputFormat = MET_UCHAR;
					}            

            DICOMMatrix matrix = getValueFromIterator(file.getAllImageOrientationPatient());
            // Starts with m00 = m11 = 1 and zeros elsewhere; when the orientation has an XX value
            // the first two columns are replaced by the row and column direction cosines, and the
            // third column stays zero.
            imageOrientationPatientMatrix = new Matrix3d();
            imageOrientationPatientMatrix.setElement(0, 0, 1.0);
            imageOrientationPatientMatrix.setElement(1, 1, 1.0);
            if(matrix != null && getValueFromIterator(matrix.getAllXXcoordinate()) != null){
                imageOrientationPatientMatrix.m00 = getValueFromIterator(matrix.getAllXXcoordinate());
                imageOrientationPatientMatrix.m10 = getValueFromIterator(matrix.getAllXYcoordinate());
                imageOrientationPatientMatrix.m20 = getValueFromIterator(matrix.getAllXZcoordinate());
                imageOrientationPatientMatrix.m01 = getValueFromIterator(matrix.getAllYXcoordinate());
                imageOrientationPatientMatrix.m11 = getValueFromIterator(matrix.getAllYYcoordinate());
                imageOrientationPatientMatrix.m21 = getValueFromIterator(matrix.getAllYZcoordinate());
            }
  	}

	public boolean isMask()
	{
		return isMask;
	}

	/**
	 * Reads the whole raw file into the slice cache; the sequential stream is closed and set to
	 * null so the next stream read reopens the file.
	 */
	public void load() throws IOException
	{
		System.out.println("loading " + imgFilename);
		BufferedInputStream in = new BufferedInputStream(
				new FileInputStream( 
						new File( imgFilename ) )
 );
		if ( is != null )
		{
			is.close();
		}
		is = null;
		load( in );
	}

	 /**
	  * Fills the slice cache one slice at a time and stops after size slices, ignoring any extra
	  * bytes; reaching end of file earlier raises IOException. It changes neither voxelNr nor the
	  * stream passed in, which stays open.
	  */
	 public void load( BufferedInputStream in ) throws IOException{
	        final int stop = width * height;
	        int pixel = 0;
	        
	        short[] data = new short[ stop ];
	        
	        int sliceNr = 0;
	        
	        try
	        {        
		        while(true){
		            short s;
		        	if ( inputFormat == MET_USHORT )
	                {
	    				s = readShort( in );
	                }
					else
	                {
	                    s = readUChar( in );
	                }
		            data[pixel] = s;
		            pixel++;
		            
		            if( pixel == stop ){
		                images.put(sliceNr, new SoftReference<short[]>( data ));
		                sliceNr++;
		                if(sliceNr == size){
		                    return ;
		                } else {
		                    pixel = 0;
		                    data = new short[ stop ];
		                }
		            }
		        }
	        } 
	        catch ( EOFException e )
	        {
	        	throw new IOException( "slice nr '" + sliceNr + "' read incomplete: reached the end of file at the " + pixel + "th short (voxel " + pixel*sliceNr + "); require " + stop );
	        }
	    }
    

	
	
	
	
	
    /**
     * Synchronized; answers from the current slice, the full array, the cache, and only then the
     * raw file.
     */
    private synchronized void loadSlice(int sliceNr) throws IOException{
        if(sliceNr < 0 || sliceNr >= size)
            throw new IllegalArgumentException("sliceNr must be in [0," + 
                (size-1) + "]");

        if (currentSlice == sliceNr && currentData != null) 
        {
            return;
        }
        
    	if ( voxels != null )
    	{                               
            currentSlice = sliceNr;
            currentData = voxels[sliceNr];
            currentImage = null;
            return;       		
    	}
        
        	
        final SoftReference<short[]> entry = images.get( sliceNr );
        if ( entry != null )
        {
            
            currentData = entry.get();
            if( currentData != null){
                currentImage = null;

                
                currentSlice = sliceNr; 
                
                return;
            }
        }

        // Example for the reopen check: with stop 100 and voxelNr 250 the stream is inside slice
        // 2; slice 3 keeps the stream, while slices 2 and 1 reopen it. With voxelNr 300 slice 3
        // also keeps it.
        final int stop = width * height;
        
        // reopen the stream unless the requested slice lies ahead of the current position
        if ( is == null || ! ( sliceNr >= voxelNr / stop && ( sliceNr != voxelNr / stop || voxelNr % stop == 0 ) ) )
        {
            currentSlice = -1;
            voxelNr = 0;
            if ( is != null )
            {
            	is.close();
            }
            is = new BufferedInputStream(
    				new FileInputStream( 
    						new File( imgFilename ) )
 );
        }
        else {
        	// A position inside a slice is first moved to the next slice boundary. Example: stop
        	// 100 and voxelNr 250 skip 50 voxels, 100 bytes for MET_USHORT, reaching voxelNr 300.
        	if ( voxelNr % stop != 0 )
        	{
	        	final long skip = stop - voxelNr % stop;
	    		final long skipB;
	    		if(inputFormat == MET_USHORT)
	    			skipB = skip * 2;
				else
					skipB = skip;
	    		long skipped = is.skip( skipB );
	            
	    		// A short skip here reopens the file rather than tracking a partial position.
	    		if ( skipped != skipB )
	    		{
	    			currentSlice = -1;
	    			voxelNr = 0;
	    			is.close();
	    			is = new BufferedInputStream( new FileInputStream( new File( imgFilename ) ) );
				} 
	    		else 
	    		{
	    			voxelNr += skip;
					assert currentSlice == (double) voxelNr / stop - 1 : "cs=" + currentSlice + ", vNr=" + voxelNr + ", exp=" + ( (double) voxelNr / stop - 1);
				}
        	}
        }
        currentData = new short[stop];
        
        assert voxelNr % stop == 0;
        // The last slice fully passed; example: voxelNr 300 and stop 100 give 2.
        currentSlice = (int) voxelNr / stop - 1;
        assert currentSlice == (int) voxelNr / stop - 1 : "cs=" + currentSlice + ", vNr=" + voxelNr + ", exp=" + ( (int) voxelNr / stop - 1);
        
        
        
        

        boolean useFisDirectly = false;
        // Whole slices between the position and the target are skipped; example: currentSlice 2
        // and sliceNr 5 skip slices 3 and 4, that is 2 * stop voxels.
        if ( sliceNr > currentSlice + 1 )
        {
            long skipB;
            if(inputFormat == MET_USHORT)
            	skipB = (sliceNr - currentSlice - 1) * stop * 2;
    		else
    			skipB = (sliceNr - currentSlice - 1) * stop;
            
            final long skipped = is.skip( skipB );
            
            if ( skipped == -1 )
            {
            	throw new IOException( "attempt to skip " + skipB + " bytes was not sucessful; starting slice: " + currentSlice + ", target slice: " + sliceNr + ", step: " + stop );
            }
            if ( skipped != skipB )
            {
                
	    			// As elsewhere, an odd byte count on 16-bit data reopens the stream; otherwise
	    			// voxelNr follows the bytes actually skipped.
	    			if ( inputFormat == MET_USHORT && skipped % 2 != 0 )
	    			{
	    				currentSlice = -1;
	    				voxelNr = 0;
	    				is.close();
	    				is = new BufferedInputStream( new FileInputStream( new File( imgFilename ) ) );
	    			}
	    			else
	    			{
	    				voxelNr += inputFormat == MET_USHORT ? skipped / 2 : skipped;
	                    currentSlice = (int) (voxelNr / stop);
	    			}
                    // The slice is then read from the second stream, positioned at the slice
                    // start.
                    useFisDirectly = true;
            		updateFisPosition( sliceNr*stop, "attempt to skip " + skipB + " bytes was not sucessful; starting slice: " + currentSlice + ", target slice: " + sliceNr + ", step: " + stop + "; voxelNr: " + fisVoxelNr );
            } else {
                // Full skip: the stream now stands at the start of the target slice.
                voxelNr += (sliceNr - currentSlice - 1) * stop;
            }
        }
        
        
        // One slice of raw bytes, two per voxel for MET_USHORT.
        final byte[] bytes = new byte[inputFormat == MET_USHORT ? stop * 2 : stop];

        if ( useFisDirectly )
        {
        	int _r = fis.read( bytes );
        	if ( _r != bytes.length )
        	{
        		throw new IOException( "Could not read a slice of size " + bytes.length + "; got " + _r );
        	}
			fisVoxelNr += inputFormat == MET_USHORT ? _r / 2 : _r;
			currentData = readVoxels( bytes );
        } else {
        	// The buffered read may return fewer bytes than the slice needs; that case switches to
        	// the second stream.
        	int _r = is.read( bytes );
        	if ( _r != bytes.length )
        	{
				if ( inputFormat == MET_USHORT && _r % 2 != 0)
    			{
    				currentSlice = -1;
    				voxelNr = 0;
    				is.close();
    				is = new BufferedInputStream( new FileInputStream( new File( imgFilename ) ) );
    			}
				else
				{
					voxelNr += inputFormat == MET_USHORT ? _r / 2 : _r;
					currentSlice = (int) (voxelNr / stop);
				}
        		
        		// Rereads the whole slice from its start through the second stream.
        		updateFisPosition( sliceNr*stop, null );
        		_r = fis.read( bytes );
        		if ( _r != bytes.length )
            	{
            		throw new IOException( "Could not read a slice of size " + bytes.length + "; got " + _r );
            	}
    			fisVoxelNr += inputFormat == MET_USHORT ? _r / 2 : _r;
        	}
        	else
        	{
    			voxelNr += inputFormat == MET_USHORT ? _r / 2 : _r;
    			currentSlice = sliceNr;
    			assert currentSlice == (int) voxelNr / stop - 1 : "??: " + currentSlice + " != " + ((int) voxelNr / stop) + "; vnr=" + voxelNr + ", stop=" + stop;
        	}
            
        	currentData = readVoxels( bytes );
        }

        // Every slice read from the file is cached, so repeated requests avoid the file while the
        // reference survives.
        images.put( sliceNr, new SoftReference<short[]>(currentData));
        currentImage = null;
        
        // After the last slice the stream is closed and nulled; the next stream read reopens the
        // file.
        if ( currentSlice == size-1 )
        {
        	is.close();
        	is = null;
        }
    }

	// converts raw little-endian bytes (MET_USHORT) or unsigned bytes (MET_UCHAR) to voxels
	private short[] readVoxels( final byte[] bytes )
	{
		// Example for MET_USHORT: bytes 0x34, 0x12 give 0x1234 = 4660; because the high byte keeps
		// its sign, bytes 0x00, 0x80 give -32768. MET_UCHAR values are 0..255.
		final short[] res;
		
		if ( inputFormat == MET_USHORT )
		{
	        res = new short[ bytes.length / 2 ];
			
			for ( int i = 0; i < res.length; i++ )
			{
				// Only the low byte is masked; the signed high byte shifted by 8 still yields the
				// correct 16-bit pattern after the cast.
				final int ch2 = bytes[ 2 * i ] & 0xff;
				final int ch1 = bytes[ 2 * i + 1 ];
				
				res[i] = (short) ( ( ch1 << 8 ) + ( ch2 << 0 ) );
			}
			
			return res;
		}
		else
		{
	        res = new short[ bytes.length ];
	        
		
			for ( int i = 0; i < res.length; i++ )
			{
				res[i] = (short) ( bytes[ i ] & 0xff );
			}
			
			return res;
		}
	}
	/**
	 * Writes one image file per slice, named prefix, four-digit index and extension; example:
	 * prefix "s" and extension "png" give "s0007.png" for slice 7. The extension also serves as
	 * the ImageIO format name, and one buffer image is redrawn for every slice.
	 */
	public void saveImages(String filePrefix, String extension)
		throws IOException {
            
            int[] dim = getDimension();
        	BufferedImage bi = new BufferedImage(dim[0], dim[1],
                BufferedImage.TYPE_INT_ARGB);
        
        	Graphics2D g2d = bi.createGraphics();

        	for(int i = 0; i < size; i++){
                Image nextImage = getSlice(i);
	            g2d.drawImage(nextImage, 0, 0, null);
	            ImageIO.write(bi, extension, new File(filePrefix + 
                    String.format("%04d", i) + "." + extension));
	        }
        	g2d.dispose();
	}

	
	public void setClassNr(int c)
	{
		 classNr = c;
	}
    

	public void setExaminationDate(String examinationDate) {
        this.examinationDate = examinationDate;
    }
    
    /**
     * Derives the partner file by replacing the last three characters. Example: "a/b.img" sets
     * imgFilename "a/b.img" and filename "a/b.mhd"; any other ending throws
     * IllegalArgumentException.
     */
    protected void setFilename(String filename) 
    {
        if(filename.endsWith(".img"))
            {
                imgFilename = filename;
                this.filename = filename.substring(0, filename.length() - 3) + "mhd";
            }
            else if(filename.endsWith(".mhd"))
            {
                this.filename = filename;
                imgFilename = filename.substring(0, filename.length() - 3) + "img";
            }
            else
            throw new IllegalArgumentException("Only accept .img and .mhd files as input format");
    }
	
	
	
    
	/**
	 * Changes the point in place: the inverse matrix is applied, then this volume's offset is
	 * added. It needs a non-singular transform matrix.
	 */
	public void setFloatVoxelCoordinates4RelativePoint( Point3f point )
	{
		Tuple3d tmp = new Vector3d( point );
        
        getInverseTransformationMatrix().transform( tmp );
        
        float z = (float) tmp.z;
        point.x = (float) tmp.x;
        point.y = (float) tmp.y;
        point.z = z;

        Vector3f offVec = new Vector3f( (float) offset[0], (float) offset[1], (float) offset[2] );
        
        point.add( offVec );
	}
    
	protected void setInputFormat( int format )
	{
		this.inputFormat = format;
	}
	
	public void setMask( boolean isMask )
	{
		this.isMask = isMask;
	}

	public void setMaskedVolume(SRDBIMGVolume maskedVolume) {
		this.maskedVolume = maskedVolume;
	}

	public void setMaskEnabled(boolean maskEnabled) {
		this.maskEnabled = maskEnabled;
	}
	
	public void setModality(String modality) {
		this.modality = modality;
	}

	public void setOrgan(String organ, String organObject)
	{
		this.organ = organ;
		this.organObject = organObject;
	}
    
	public void setPat_sex(String pat_sex) {
        this.pat_sex = pat_sex;
    }

		@Override
		public void setPrimaryKey(String newId) {
			key = newId;
		}

	public void setSegmentType(String segmentType)
	{
		this.segmentType = segmentType;
	}
	public void setWeight(double w) {
		weight  = w;
	}
    
    /**
     * Multi-line summary of dimensions, spacing, offset, metadata file and class label, used in
     * coordinate error messages.
     */
    public String toString()
    {
    	return "IMG Volume:   dim = " + Arrays.toString( getDimension() ) + "\n" +
    			"              spacing = " + Arrays.toString( getSpacing() ) + "\n" +
    			"              offset = " + Arrays.toString( getOffset() ) + "\n" +
    			"    File: " + filename + "\n" +
    			"    class: " + classNr; 
    }
    
	
	/**
	 * Opens the second stream on first use, reopens it when it already lies past the target, then
	 * skips forward so the next read starts at voxel vnr; a short skip raises IOException with msg
	 * or a default text.
	 */
	private void updateFisPosition( long vnr, String msg ) throws FileNotFoundException, IOException {
        if ( fis == null )
        {
            fis = new FileInputStream( imgFilename );
            fisVoxelNr = 0;
        }
        else if ( fisVoxelNr > vnr )
        {
            fis.close();
            fis = new FileInputStream( imgFilename );
            fisVoxelNr = 0;
        }
        if ( vnr > fisVoxelNr )
        {
            // Skips vnr - fisVoxelNr voxels, doubled to bytes for MET_USHORT.
            long skipB = vnr - fisVoxelNr ;
    		if(inputFormat == MET_USHORT)
    			skipB *= 2;
            long skipped = fis.skip( skipB );
            
            if ( skipped != skipB )
            {
                throw new IOException( msg == null ? "attempt to skip " + skipB + " bytes was not sucessful; starting slice: " + currentSlice + ", target voxel: " + vnr + "; voxelNr: " + fisVoxelNr + "; skipped: " + skipped : msg );
            }
            
            // Counts skipped bytes back into voxels.
            fisVoxelNr += inputFormat == MET_USHORT ? skipped / 2 : skipped;
        }
    }
    
    /**
     * Applies the inverse matrix with no offset and rounds each axis to the nearest index; the
     * input array is cloned and left unchanged.
     */
    public static int[] getVoxelCoordinates( double[] realCoordinate, Matrix3d invertedTransformationMatrix )
	{
        if(realCoordinate.length != 3) throw new IllegalArgumentException("Cannot transform a non-3D coordinate (is "
        														+ realCoordinate.length + "D)");
        realCoordinate = realCoordinate.clone();
		Tuple3d tmp = new Vector3d( realCoordinate );
		
        invertedTransformationMatrix.transform( tmp );
        
        final int[] coordinates = new int[3];
        
        coordinates[0] = (int) Math.round( tmp.x ); 
        coordinates[1] = (int) Math.round( tmp.y );
        coordinates[2] = (int) Math.round( tmp.z );
        
        return coordinates;
    }
	
    /**
     * Same as the two-argument form but subtracts the transformed offset before rounding, so the
     * point is taken in absolute real-world coordinates.
     */
    public static int[] getVoxelCoordinates( double[] realCoordinate, Matrix3d invertedTransformationMatrix, 
    										                Tuple3d transformedOffset )
	{
    	if(realCoordinate.length != 3) throw new IllegalArgumentException("Cannot transform a non-3D coordinate (is "
    														+ realCoordinate.length + "D)");
    	realCoordinate = realCoordinate.clone();
    	Tuple3d tmp = new Vector3d( realCoordinate );
		
        invertedTransformationMatrix.transform( tmp );
        tmp.sub( transformedOffset );
        
        final int[] coordinates = new int[3];
        
        coordinates[0] = (int) Math.round( tmp.x );
        coordinates[1] = (int) Math.round( tmp.y );
        coordinates[2] = (int) Math.round( tmp.z );
         
        return coordinates;
    }
    
    

	// reads a little-endian 16 bit value
	public static final short readShort(InputStream in) throws IOException {
		// The low byte comes first in the file.
		int ch2 = in.read();
		int ch1 = in.read();
		// If either read hit end of file it returned -1, which makes the OR negative.
		if ((ch1 | ch2) < 0)
			throw new EOFException();
		return (short) ((ch1 << 8) + (ch2 << 0));
	}

	/**
	 * Returns 0..255 as a short, or throws EOFException at end of file.
	 */
	public static final short readUChar(InputStream in) throws IOException {
		int ch = in.read();
		if (ch < 0)
			throw new EOFException();
		return (short) ch;
	}
}
