package com.jalratra.rpassistant;

import com.jalratra.craftrpgcore.CraftItemModule;
import com.jalratra.rpassistant.JSONFormat.ChildTextureFormat;
import com.jalratra.rpassistant.JSONFormat.ModelFormat;
import com.jalratra.rpassistant.JSONFormat.OverrideFormat;
import com.jalratra.rpassistant.JSONFormat.PredicateFormatDurability;
import com.jalratra.rpassistant.JSONFormat.PredicateFormatModelData;
import com.jalratra.rpassistant.JSONFormat.TextureFormat;
import com.jalratra.rpassistant.Util.DropBoxSlave;
import com.jalratra.rpassistant.Util.IOUtil;
import com.jalratra.rpassistant.Util.TriFunction;
import com.jalratra.rpassistant.Util.XMaterial;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.util.FileUtil;

/**
 * Builds, prunes, hashes, uploads and shares one resource pack from a single data folder; all work
 * runs from the constructor.
 */
public class RPAssistantTool {
    /**
     * File names "resourcepack-<timestamp>.zip" follow this pattern, and the pruning loop parses
     * it back to find the oldest copy.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public final File dataFolder;
    public final int maximumLocalCopy;
    public final String accessToken;

    /**
     * Both fields are filled only at the end of generateResourcePack and are what players receive
     * through setResourcePack.
     */
    public String rpDownloadLink;
    public byte[] currentHash;

    public String displayname;
    public List<String> description;

    /**
     * Construction blocks until the pack is built and uploaded, and throws if building fails or no
     * latest.zip ends up available.
     */
    public RPAssistantTool(File dataFolder, int maximumLocalCopy, String accessToken) {
        this.dataFolder = dataFolder;
        this.maximumLocalCopy = maximumLocalCopy;
        this.accessToken = accessToken;

        this.generateResourcePack();
    }

    public File getDataFolder() {
        return this.dataFolder;
    }

    /**
     * When DO_NOT_UPLOAD exists the zip is not rebuilt; the existing latest.zip is rehashed and
     * shared instead.
     */
    public void generateResourcePack() {
        long startTime = System.currentTimeMillis();

        // map material and data to their model location
        Map<Material, Map<Integer, File>> modelDistro = new TreeMap<>(); List<File> modelScraps = new ArrayList<>();
        // Key -1 marks a default file with no numeric id, for example "diamond_sword.json";
        // "diamond_sword_5.json" is stored under 5.
        loadDistribution(modelDistro, new File(getDataFolder(), "model"), modelScraps, "json");

        // map material and data to their texture location
        Map<Material, Map<Integer, File>> textureDistro = new TreeMap<>(); List<File> textureScraps = new ArrayList<>();
        loadDistribution(textureDistro, new File(getDataFolder(), "texture"), textureScraps, "png");

        // map material and data to their mcmeta
        Map<Material, Map<Integer, File>> mcMetaDistro = new TreeMap<>(); List<File> mcmetaScraps = new ArrayList<>();
        // Scans the same texture folder as the png pass; only names ending in ".png.mcmeta" are
        // kept.
        loadDistribution(mcMetaDistro, new File(getDataFolder(), "texture"), mcmetaScraps, "png.mcmeta");

        // check if we can generate the resourcepack
        if(!new File(getDataFolder(), "DO_NOT_UPLOAD").exists()) {

            // =========================================================================================================

            System.out.println("=======================================================");
            System.out.println("               RPA Operation initialized               ");
            System.out.println("=======================================================");

            // generate a common map of the distributions
            Map<Material, Map<Integer, File[]>> joined = new TreeMap<>();
            // Merges the three maps into slots model, texture, mcmeta per material and id, used
            // only for the log below.
            modelDistro.forEach((mat, distr) -> distr.forEach((id, file) -> {
                joined.computeIfAbsent(mat, key -> new TreeMap<>())
                        .computeIfAbsent(id, key -> new File[3])[0] = file;
            }));
            textureDistro.forEach((mat, distr) -> distr.forEach((id, file) -> {
                joined.computeIfAbsent(mat, key -> new TreeMap<>())
                        .computeIfAbsent(id, key -> new File[3])[1] = file;
            }));
            mcMetaDistro.forEach((mat, distr) -> distr.forEach((id, file) -> {
                joined.computeIfAbsent(mat, key -> new TreeMap<>())
                        .computeIfAbsent(id, key -> new File[3])[2] = file;
            }));

            joined.forEach((mat, distr) -> {
                distr.forEach((id, files) -> {
                    System.out.println("Bindings for " + mat + ":" + id);
                    System.out.println(" Model: " + files[0]);
                    System.out.println(" Texture: " + files[1]);
                    System.out.println(" MCMeta: " + files[2]);
                });
            });

            // =========================================================================================================

            // determine the location where we write the resourcepack too
            File output = new File(getDataFolder(), "resourcepack-" + SDF.format(new Date()) + ".zip");

            // Opening the stream already creates the file, so the createNewFile calls that follow
            // have no effect on it; the stream is closed however building ends.
            try (ZipOutputStream resourcepack = new ZipOutputStream(new FileOutputStream(output))) {
                // buffer and stream for data processing
                File filebuffer = new File(getDataFolder(), "filebuffer");

                // create the resourcepack
                output.createNewFile();
                // filebuffer is a scratch file reused for every generated JSON: each write
                // overwrites it and it is zipped right away, so writes and zipping must stay
                // paired.
                filebuffer.createNewFile();

                // copy out all models files
                this.copyDistroMapping(resourcepack, modelDistro,
                        (entryFile, material, durability) -> "assets/minecraft/models/custom/" +
                                (material.name().toLowerCase() + "_" + durability).replace("_-1", "") + ".json");

                // copy over all textures
                this.copyDistroMapping(resourcepack, textureDistro,
                        (entryFile, material, durability) -> "assets/minecraft/textures/custom/" +
                                (material.name().toLowerCase() + "_" + durability).replace("_-1", "") + ".png");

                // copy over all mcmeta
                this.copyDistroMapping(resourcepack, mcMetaDistro,
                        (entryFile, material, durability) -> "assets/minecraft/textures/custom/" +
                                (material.name().toLowerCase() + "_" + durability).replace("_-1", "") + ".png.mcmeta");

                // copy over models
                this.copyDistroMapping(resourcepack, modelScraps,
                        (entryFile) -> "assets/minecraft/models/custom/" + entryFile.getName());

                // copy over textures
                this.copyDistroMapping(resourcepack, textureScraps,
                        (entryFile) -> "assets/minecraft/textures/custom/" + entryFile.getName());

                // copy over mcmeta
                this.copyDistroMapping(resourcepack, mcmetaScraps,
                        (entryFile) -> "assets/minecraft/textures/custom/" + entryFile.getName());

                // =========================================================================================================

                // create each item model if necessary
                textureDistro.forEach((material, distro) -> {
                    // default base-item model
                    TextureFormat textureFormat = new TextureFormat()
                            .setParent("item/handheld")
                            .setTextures(new ChildTextureFormat("items/" + material.name().toLowerCase()));

                    // overlay system for supported layers
                    boolean layered = material == Material.LEATHER_HELMET || material == Material.LEATHER_CHESTPLATE
                            || material == Material.LEATHER_LEGGINGS || material == Material.LEATHER_BOOTS;
                    {
                        // Leather armour uses two layers, base and "_overlay", so its base model
                        // switches to item/generated.
                        if (layered) {
                            textureFormat.getTextures().setLayer0("custom/" + material.name().toLowerCase());
                            textureFormat.getTextures().setLayer1("custom/" + material.name().toLowerCase() + "_overlay");
                            textureFormat.setParent("item/generated");
                        }
                    }

                    // synchronize between vanilla and custom blueprints
                    List<OverrideFormat> overrides = new ArrayList<>();
                    // TreeMap order means overrides are emitted by ascending id, with -1 first and
                    // skipped.
                    distro.forEach((dur, model) -> {
                        // the default entry is handled below
                        if (dur < 0) return;

                        // custom model data predicate
                        if (CraftItemModule.USE_CUSTOM_MODEL_DATA)
                            overrides.add(new OverrideFormat()
                                    .setModel("custom/" + material.name().toLowerCase() + "_" + dur)
                                    .setPredicate(new PredicateFormatModelData()
                                            .set_custom_model_data(dur)));
                        // durability predicate otherwise
                        else
                            overrides.add(new OverrideFormat()
                                    .setModel("custom/" + material.name().toLowerCase() + "_" + dur)
                                    .setPredicate(new PredicateFormatDurability()
                                            .setDamage(1. * dur / (1 + material.getMaxDurability()))
                                            .setDamaged(0)));

                        // generate a model for this id if the user did not provide one
                        if (!modelDistro.getOrDefault(material, Collections.emptyMap()).containsKey(dur)) {
                            // A model is generated only when none was supplied for this id, so
                            // user files always take precedence.
                            if (layered) IOUtil.writeJSONFile(GSON, filebuffer, new ModelFormat()
                                    .setParent("item/handheld")
                                    .setTextures(new ChildTextureFormat("custom/" + material.name().toLowerCase() + "_" + dur,
                                            "custom/" + material.name().toLowerCase() + "_" + dur + "_overlay")));
                            else IOUtil.writeJSONFile(GSON, filebuffer, new ModelFormat()
                                    .setParent("item/handheld")
                                    .setTextures(new ChildTextureFormat("custom/" + material.name().toLowerCase() + "_" + dur)));
                            IOUtil.writeAsZipFile(resourcepack, filebuffer, "assets/minecraft/models/custom/" + material.name().toLowerCase() + "_" + dur + ".json");
                        }
                    });

                    // check if we need to handle the 'default' of a given model
                    if (distro.containsKey(-1)) {

                        // non-custom-model-data has to catch broken items
                        if (!CraftItemModule.USE_CUSTOM_MODEL_DATA)
                            overrides.add(new OverrideFormat()
                                    .setModel("custom/" + material.name().toLowerCase())
                                    .setPredicate(new PredicateFormatDurability()
                                            .setDamage(0.)
                                            .setDamaged(1)));

                        // generate the default model if the user did not provide one
                        if (!modelDistro.getOrDefault(material, Collections.emptyMap()).containsKey(-1)) {
                            if (layered) {
                                IOUtil.writeJSONFile(GSON, filebuffer, new ModelFormat()
                                        .setParent("item/handheld")
                                        .setTextures(new ChildTextureFormat("custom/" + material.name().toLowerCase(),
                                                "custom/" + material.name().toLowerCase() + "_overlay")));
                                IOUtil.writeAsZipFile(resourcepack, filebuffer,
                                        "assets/minecraft/models/custom/" + material.name().toLowerCase() + ".json");
                            } else {
                                IOUtil.writeJSONFile(GSON, filebuffer, new ModelFormat()
                                        .setParent("item/handheld")
                                        .setTextures(new ChildTextureFormat("custom/" + material.name().toLowerCase())));
                                IOUtil.writeAsZipFile(resourcepack, filebuffer,
                                        "assets/minecraft/models/custom/" + material.name().toLowerCase() + ".json");
                            }
                        }
                    }

                    // we can use the default material
                    else {
                        // default only triggers for broken items, anything else gets default model thingy
                        overrides.add(new OverrideFormat()
                                .setModel("item/" + material.name().toLowerCase())
                                .setPredicate(new PredicateFormatDurability()
                                        .setDamage(0.)
                                        .setDamaged(1)));
                    }

                    // The override list must be complete before the item model is serialised into
                    // the zip.
                    textureFormat.setOverrides(overrides);

                    // write texture model to buffer
                    IOUtil.writeJSONFile(GSON, filebuffer, textureFormat);
                    IOUtil.writeAsZipFile(resourcepack, filebuffer,
                            "assets/minecraft/models/item/" + material.name().toLowerCase() + ".json");
                });

                // =========================================================================================================

                // write the base pack contents if they are defined
                if (new File(getDataFolder(), "template.zip").exists()) {
                    // The template zip supplies every non-generated entry, including pack.mcmeta,
                    // which is then not written here.
                    try (ZipFile template = new ZipFile(new File(getDataFolder(), "template.zip"))) {
                        Enumeration<? extends ZipEntry> templateEntries = template.entries();
                        while (templateEntries.hasMoreElements()) {
                            // copy over each individual entry
                            ZipEntry entry = templateEntries.nextElement();
                            ZipEntry newEntry = new ZipEntry(entry.getName());
                            resourcepack.putNextEntry(newEntry);
                            // transfer contents
                            BufferedInputStream bis = new BufferedInputStream(template.getInputStream(entry));
                            // Copies byte by byte while available reports data.
                            while (bis.available() > 0)
                                resourcepack.write(bis.read());
                            resourcepack.closeEntry();
                            bis.close();
                        }
                    }
                    System.out.println("Template Copy Pasted");
                } else {

                    // A bare template folder is rejected; only a zipped template is accepted.
                    if (new File(this.getDataFolder() + File.separator + "template").isDirectory())
                        throw new UnsupportedOperationException("You need to zip up your template folder!");

                    // write a default pack.mcmeta
                    try (FileWriter file = new FileWriter(filebuffer)) {
                        // pack_format 3 is written as a fixed value into the default pack.mcmeta.
                        file.write("{\"pack\": {\"pack_format\": 3,\"description\": \"RPAssist Generated Pack\"}}");
                    }
                    IOUtil.writeAsZipFile(resourcepack, filebuffer, "pack.mcmeta");
                }

                // =========================================================================================================

                // finish the resourcepack archive
                resourcepack.close();

                // save it over we can use the 'latest.zip' as source
                if (!FileUtil.copy(output, new File(getDataFolder(), "latest.zip")))
                    throw new IOException("Could not copy " + output + " to latest.zip");
            } catch (IOException e) {
                // A failed build must not leave an older latest.zip to be hashed and uploaded.
                throw new RuntimeException(e);
            } finally {
                // The scratch file is removed whether building succeeded or failed.
                new File(getDataFolder(), "filebuffer").delete();
            }
        }

        // Needed both after a fresh build and when building was skipped; without it there is
        // nothing to hash or upload.
        File latest = new File(getDataFolder(), "latest.zip");
        if (!latest.exists())
            throw new IllegalStateException("Could not find the latest copy");

        // discover and delete files to purify the maximum number of local cached resourcepacks
        int maxLocalCopies = Math.max(2, this.maximumLocalCopy);
        // Repeatedly deletes the oldest timestamped zip until at most max(2, configured) remain;
        // the floor of 2 keeps the newest build.
        do {
            // recount all eligible files and the eldest file
            int found = 0;
            File oldestFile = null;
            long oldestTime = Long.MAX_VALUE;
            for (File file : getDataFolder().listFiles()) {
                try {
                    // Parses what follows the first '-'; names that do not parse throw and are not
                    // counted.
                    Date parse = SDF.parse(file.getName().substring(file.getName().indexOf("-") + 1));
                    if (parse.getTime() < oldestTime) {
                        oldestFile = file;
                        oldestTime = parse.getTime();
                    }
                    found += 1;
                } catch (Exception e) {
                }
            }

            // delete the oldest file if possible
            if (found <= maxLocalCopies) break;
            else oldestFile.delete();
        } while (true);

        // This hash is sent to clients along with the download link in setResourcePack.
        this.currentHash = IOUtil.getSHA1HashFrom(latest);

        // fancify it for the lads that await it
        Bukkit.getServer().getConsoleSender().sendMessage("§aFinished Building Resource Pack in: " + (System.currentTimeMillis() - startTime) + "ms");
        // Raw hash bytes turned into a String, so the console line shows them unencoded.
        Bukkit.getServer().getConsoleSender().sendMessage("§aResource Pack Hash: " + new String(this.currentHash));

        // sync pack to our dropbox
        DropBoxSlave DBX = new DropBoxSlave(this.accessToken);
        // Upload happens at most once per build; creating the marker below also makes the next
        // start skip rebuilding.
        if (new File(getDataFolder(), "DO_NOT_UPLOAD").exists())
            Bukkit.getServer().getConsoleSender().sendMessage("§cDelete the 'DO_NOT_UPLOAD' file to sync to DropBox!");
        else {
            // delete file to prevent name clashes
            DBX.delete("/" + this.dataFolder.getName() + ".zip");

            // upload the new file to clean slate
            DBX.upload(latest, "/" + this.dataFolder.getName() + ".zip");

            // prevent future uploads by making this file
            try {
                // Creating the marker ties a finished upload to skipping the rebuild on the next
                // run.
                new File(this.getDataFolder(), "DO_NOT_UPLOAD").createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // lock the download to particular link
        this.rpDownloadLink = DBX.share("/" + this.dataFolder.getName() + ".zip").orElse(null);
        Bukkit.getServer().getConsoleSender().sendMessage("§aResource Pack: " + this.rpDownloadLink);
    }

    /**
     * When using nested maps you can safe some lines of mapping with the
     * use of this operator
     */
    private void copyDistroMapping(ZipOutputStream output, Map<Material, Map<Integer, File>> distro,
                         TriFunction<File,Material,Integer,String> entryMapper) {
        // Each material/id pair goes through the mapper to produce its path inside the zip.
        distro.forEach((material, customs) -> {
            customs.forEach((durability, file) -> {
                String nextName = entryMapper.apply(file, material, durability);
                IOUtil.writeAsZipFile(output, file, nextName);
            });
        });
    }

    /**
     * When using plain lists you can safe some lines of mapping with the
     * use of this operation
     */
    private void copyDistroMapping(ZipOutputStream output, List<File> distro,
                                   Function<File,String> entryMapper) {
        // Files that are not material/id pairs keep their own file names under the custom folder.
        for (File file : distro) {
            String nextName = entryMapper.apply(file);
            IOUtil.writeAsZipFile(output, file, nextName);
        }
    }

    /**
     * Quick handling of file distribution for model and texture files, can
     * be left ambiguous by providing null as filetype to capture all files.
     *
     * @param output to write identified files to
     * @param input to pull all possible models from
     * @param secondaryProduct to write all files identified as something else
     * @param filetype to look for or null for all files
     *
     */
    private void loadDistribution(Map<Material, Map<Integer, File>> output,
                                  File input, List<File> secondaryProduct,
                                  String filetype) {
        // gather all files to be processed into a list to learn and remove files quickly
        List<File> model = new ArrayList<>(Arrays.asList(Objects.requireNonNull(input.listFiles())));
        // remove all filetypes which we do not need to process
        model.removeIf(m -> filetype != null && !m.getName().endsWith("." + filetype));
        // translate all discovered models
        model.forEach(file -> {
            // parse the file name, we will need to get the material
            String breakdown = file.getName().split("\\.")[0];
            // the item the whole base name names, if any
            XMaterial whole = XMaterial.fromString(breakdown);
            // check if there is a material and possible data id for the file
            if (breakdown.contains("_")) {
                // The last '_' splits material from id, so "iron_sword_3" gives material
                // "iron_sword" and id "3".
                XMaterial material = XMaterial.fromString(breakdown.substring(0, breakdown.lastIndexOf("_")));
                String durability = breakdown.substring(breakdown.lastIndexOf("_") + 1);
                // determine if data id was provided, else this is likely a special model
                if ((material != null || whole != null) && !durability.startsWith("overlay")) {
                    try {
                        // A non-numeric suffix falls back to treating the whole base name as a
                        // material with id -1, or as a special model when it names no material.
                        int durInt = Integer.parseInt(durability);
                        // record this file into our collection of custom item models
                        output.computeIfAbsent(material.parseMaterial(), k -> new TreeMap<>()).put(durInt, file);
                    } catch (Exception ignored) {
                        // unable to determine that the user file gave us a material and id,
                        // lets just assume they are being ambiguous and make default model
                        if (whole != null) output.computeIfAbsent(whole.parseMaterial(), k -> new TreeMap<>()).put(-1, file);
                        else secondaryProduct.add(file);
                    }
                }
                // seems like it _was not_ an item model, post it for future processing
                else secondaryProduct.add(file);
            }
            // there is no durability nor the option to have durability, assume
            // this is a base item model if it names an item
            else {
                // Names without '_' are taken as a material name with id -1, or else as a special
                // model.
                if (whole != null) output.computeIfAbsent(whole.parseMaterial(), k -> new TreeMap<>()).put(-1, file);
                else secondaryProduct.add(file);
            }
        });
    }
}
